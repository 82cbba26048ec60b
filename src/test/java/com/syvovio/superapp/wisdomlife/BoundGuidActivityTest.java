/*
 * Checks the binding guide end to end. BundingGuidData fetches the pictures for model KFR-35GW
 * from the CloudServer, and the listener starts BoundGuidActivity with them as the pictureList
 * extra. The test takes that started intent and compares its picture URLs with the server's banner
 * list. It then opens the activity from the intent, pages to the last picture and checks that its
 * button finishes the activity.
 */
package com.syvovio.superapp.wisdomlife;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.elvalio.net.bean.PictureData;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;

/** The binding guide: the model's guide pictures from the cloud's banner list, paged until the last one closes it. */
@RunWith(RobolectricTestRunner.class)
public class BoundGuidActivityTest {

    @Test
    public void guidePicturesOfTheModelArePagedAndTheLastPageCloses() throws Exception {
        CloudServer server = cloud();
        MainActivity main = home();
        // nothing in the app calls the guide yet: its caller would fetch the model's pictures and open it with them
        new BundingGuidData(main).getData("KFR-35GW", new BundingGuidData.BundingGuidListener() {
            @Override
            public void succes(ArrayList<PictureData> pictures) {
                main.startActivity(new Intent(main, BoundGuidActivity.class).putParcelableArrayListExtra("pictureList", pictures));
            }

            @Override
            public void fail() {
            }
        });
        // getData answers asynchronously, so the test waits until some activity has been started
        // before it takes that intent off the queue.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();

        List<PictureData> pictures = started.getParcelableArrayListExtra("pictureList");
        // The server's banner list for this model holds exactly these two URLs in order; together
        // with the adapter count of 2 below, this shows that no picture was added, lost or
        // reordered.
        assertEquals(server.state.banners.get("KFR-35GW"), List.of(pictures.get(0).getPic_url(), pictures.get(1).getPic_url()));
        BoundGuidActivity guide = open(BoundGuidActivity.class, started);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // On the last page the jumpover view is gone, which leaves immediate_experience as the
        // only way out that the test exercises.
        assertEquals(View.GONE, guide.findViewById(R.id.jumpover).getVisibility());
        guide.findViewById(R.id.immediate_experience).performClick();
        assertTrue(guide.isFinishing());
    }
}
