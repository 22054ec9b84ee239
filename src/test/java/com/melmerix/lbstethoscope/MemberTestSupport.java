package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.AppTestSupport.run;

import android.content.Context;

import com.melmerix.datan.net.command.CreateUserTask;
import com.melmerix.datan.net.command.LoginTask;
import com.melmerix.entity.RoleInfo;


import org.robolectric.RuntimeEnvironment;

import standin.backend.Backend;

/** For the member tests: a logged-in account and members made through the app's own tasks. */
class MemberTestSupport {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates the account on the stand-in and logs in with the app's LoginTask; returns the AccountID. */
	static long login(Backend backend, String phone) throws Exception {
		// Every account gets the same password, so callers pass only the phone.
		long id = backend.addAccount(phone, "secret1");
		// Logs in through the app's own task rather than on the backend, so the app's stored login
		// is set as in real use.
		run(new LoginTask(app(), phone, "secret1"));
		return id;
	}

	/** Creates a member on the server with the app's CreateUserTask (birthday in dateFormater3). */
	static RoleInfo createMember(String name, String birthday, String sex, String pic) throws Exception {
		// The task's first result is the created member.
		return (RoleInfo) run(new CreateUserTask(app(), name, birthday, 0, 0, sex, pic))[0];
	}

}
