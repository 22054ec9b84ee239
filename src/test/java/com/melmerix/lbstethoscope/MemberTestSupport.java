package com.melmerix.lbstethoscope;

import static org.junit.Assert.fail;

import android.content.Context;

import com.melmerix.datan.net.command.CreateUserTask;
import com.melmerix.datan.net.command.LoginTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.entity.RoleInfo;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import standin.backend.Backend;

/** For the member tests: a logged-in account and members made through the app's own tasks. */
class MemberTestSupport {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates the account on the stand-in and logs in with the app's LoginTask; returns the AccountID. */
	static long login(Backend backend, String phone) throws Exception {
		long id = backend.addAccount(phone, "secret1");
		run(new LoginTask(app(), phone, "secret1"));
		return id;
	}

	/** Creates a member on the server with the app's CreateUserTask (birthday in dateFormater3). */
	static RoleInfo createMember(String name, String birthday, String sex, String pic) throws Exception {
		return (RoleInfo) run(new CreateUserTask(app(), name, birthday, 0, 0, sex, pic))[0];
	}

	/** Starts the task and waits for its success arguments; fails the test on a failure. */
	static Object[] run(Task task) throws Exception {
		final AtomicReference<Object[]> ok = new AtomicReference<Object[]>();
		final AtomicReference<Object[]> fail = new AtomicReference<Object[]>();
		task.addListener(new ITaskListener<ITask>() {
			public void onStarted(ITask t, Object arg) {
			}

			public void onProcess(ITask t, Object[] arg) {
			}

			public void onCanceled(ITask t, Object arg) {
				fail.set(new Object[] { "canceled" });
			}

			public void onFail(ITask t, Object[] arg) {
				fail.set(arg == null ? new Object[0] : arg);
			}

			public void onSuccess(ITask t, Object[] arg) {
				ok.set(arg);
			}
		});
		task.start();
		AppTestSupport.waitFor(task.getClass().getSimpleName(), () -> ok.get() != null || fail.get() != null);
		if (fail.get() != null) {
			fail(task.getClass().getSimpleName() + " failed: " + Arrays.toString(fail.get()));
		}
		return ok.get();
	}
}
