/*
 * Starts the main screen in landscape through LaunchMain, waits for it to settle, then walks the
 * new-update recommend list and checks that every visible row's thumbnail ImageView holds a
 * BitmapDrawable.
 */
package adapter;

import static com.tellavex.kidsworldforgoogleplay.LaunchMain.idle;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavex.kidsworldforgoogleplay.LaunchMain;
import com.tellavex.kidsworldforgoogleplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The recommend lists' thumbnails, from the start: fetched from the server setting's host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ChannelItemAdapterTest {
    @Test
    public void recommendThumbnailsLoadThroughTheServerSetting() throws Exception {
        Activity activity = LaunchMain.start();
        // The wait gives the list data and the image loads time to finish. Without it the list may
        // still be empty or show placeholders.
        idle(1000);
        // The list is found by its resource entry name, searching from the window's decor view.
        RecyclerView list = (RecyclerView) LaunchMain.find(activity.getWindow().getDecorView(), "mainlayer_newupdate_scroll");
        // An empty list would let the loop pass without checking anything, so a non-empty list is
        // asserted first.
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView thumb = list.getChildAt(i).findViewById(R.id.mainlayer_scroll_item_thumb);
            // the server's image, not the placeholder recommend_error_img (a shape)
            assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
        }
    }
}
