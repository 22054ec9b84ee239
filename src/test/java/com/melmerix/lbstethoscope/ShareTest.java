/*
 * Checks sharing from NetListenDetailActivity under Robolectric, with no backend started. detail
 * builds the detail screen from a NetListenHistory passed as a serializable extra, with only the
 * status and score2 changing between tests. A record with status 4 must lead to ShareActivity,
 * whose share button records one entry for SHARE_MEDIA.WEIXIN through UMSocialService and shows
 * the success toast. A record with status 1 hides the share button.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melmerix.entity.NetListenHistory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** A record's detail screen, opened the way the history list opens it. */
	private static Activity detail(int status, int score2) {
		// Every constructor argument except status and score2 is fixed, so these two alone decide
		// what the detail screen shows.
		NetListenHistory record = new NetListenHistory(7, "1", "guid7", "", status, "20240102030405",
				0, 0, 0, 0, score2, 1, 0, 0, 0, 0, 0, 0);
		Bundle extras = new Bundle();
		extras.putSerializable("NetListenHistory", record);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetListenDetailActivity.class)
				.putExtras(extras);
		return Robolectric.buildActivity(NetListenDetailActivity.class, intent).setup().get();
	}

	@Test
	public void theRecordsResultIsSharedAndReportedAsShared() throws Exception {
		Activity detail = detail(4, 100);
		detail.findViewById(R.id.btn_share).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());

		// The share count is read before ShareActivity is built, so exactly one new entry is
		// expected whatever earlier tests left behind.
		int before = UMSocialService.getShares().size();
		Activity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
		share.findViewById(R.id.btn_share).performClick();
		// The share answer arrives asynchronously. Any toast ends the wait, and its text is
		// checked afterwards.
		AppTestSupport.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);

		List<SocializeEntity> shares = UMSocialService.getShares();
		assertEquals(before + 1, shares.size());
		SocializeEntity shared = shares.get(before);
		assertEquals(SHARE_MEDIA.WEIXIN, shared.getMedia());
		// With score2 at 100, the shared text is expected to embed the listen_result_wrong string
		// in share_content.
		assertEquals(share.getString(R.string.share_content, share.getString(R.string.listen_result_wrong)),
				shared.getText());
		assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecordStillBeingAnalysedOffersNoShare() {
		// Status 1 must give GONE, not INVISIBLE.
		assertEquals(View.GONE, detail(1, 0).findViewById(R.id.btn_share).getVisibility());
	}
}
