package com.telririx.first.idphoto;

import static com.telririx.first.idphoto.activity.CustomerOnlineActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.first.idphoto.activity.IdphotoDetailsActivity;
import com.telririx.first.idphoto.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The older home screen, started by itself: the spec list from the backend, 一寸/二寸, an entry, search. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the next start request the app recorded and checks its class; each call consumes one
     * intent, so checks must follow click order, and a click that started nothing fails with a
     * null pointer.
     */
    private Intent next(Class<?> expected) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void listsTheSpecsAndOpensOneInchTwoInchAnEntryAndSearch() throws Exception {
        StandIns servers = new StandIns();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity main = controller.get();
            RecyclerView list = main.findViewById(R.id.recycler_view);
            // Waits until the adapter has bound its first row, since the list fills only after the
            // backend replies.
            settle(() -> list.getChildCount() > 0);
            TextView left = list.getChildAt(0).findViewById(R.id.ltvName), right = list.getChildAt(0).findViewById(R.id.tvName);
            assertEquals("一寸", left.getText().toString());
            assertEquals("二寸", right.getText().toString());

            main.findViewById(R.id.oneInchClick).performClick();
            Intent details = next(IdphotoDetailsActivity.class);
            assertEquals(1L, details.getLongExtra("id", 0));
            assertEquals("一寸", details.getStringExtra("name"));
            main.findViewById(R.id.twoInchClick).performClick();
            assertEquals("二寸", next(IdphotoDetailsActivity.class).getStringExtra("name"));

            list.getChildAt(0).findViewById(R.id.rlIdphoto).performClick();
            assertEquals(2L, next(IdphotoDetailsActivity.class).getLongExtra("id", 0));

            main.findViewById(R.id.searchTv).performClick();
            next(SearchActivity.class);
        } finally {
            // Runs even when an assertion fails, so neither the activity nor the servers carry
            // over into later tests in the same JVM.
            controller.destroy();
            servers.stop();
        }
    }
}
