/*
 * Drives the spec browsing screens under Robolectric: HomeActivity's list and header,
 * IdphotoListsActivity, SearchActivity and IdphotoDetailsActivity. After each click, started pops
 * the intent that click launched and checks its target, and the next screen is built from that
 * intent, so the chain follows real navigation. A StandIns object is created before each test and
 * stopped after it. The idphoto.server system property is pointed at a closed port when a test
 * needs the server out of reach. Search records that SearchActivity writes are read back through
 * DaoManager.
 */
package com.telririx.first.idphoto.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.StandIns;
import com.telririx.first.idphoto.activity.HomeActivity;
import com.telririx.first.idphoto.activity.HomeActivityTest;
import com.telririx.first.idphoto.activity.IdphotoDetailsActivity;
import com.telririx.first.idphoto.activity.IdphotoListsActivity;
import com.telririx.first.idphoto.activity.SearchActivity;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.lib.utils.UserContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Browse specs: the home list, 一寸/二寸, more, search with its records, a spec's details. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private StandIns servers;

    @Before
    public void start() throws Exception {
        servers = new StandIns();
        // A static field, set back to null before each test so no value from an earlier test
        // carries over.
        UserContact.projectBean = null;
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void homeListOpensSpecsMoreSearchAndDetails() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lvIdphotos);
        // the empty database is filled from the server; the list shows the recommended specs, two a row
        HomeActivityTest.settle(() -> list.getAdapter().getCount() > 1, 100);
        // One header row plus two grid rows of two specs each; row 1 holds 一寸 on the left
        // (ltvName) and 二寸 on the right (tvName).
        assertEquals(1 + 2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("一寸", text(row, R.id.ltvName));
        assertEquals("二寸", text(row, R.id.tvName));

        // Position 0 is the header, whose shortcuts open the 一寸 and 二寸 details directly.
        View header = list.getAdapter().getView(0, null, list);
        header.findViewById(R.id.llYiChoose).performClick();
        assertEquals("一寸", details(started(IdphotoDetailsActivity.class)));
        header.findViewById(R.id.tvErChoose).performClick();
        assertEquals("二寸", details(started(IdphotoDetailsActivity.class)));
        // The left half of row 2 opens 身份证.
        list.getAdapter().getView(2, null, list).findViewById(R.id.rlIdphoto).performClick();
        assertEquals("身份证", details(started(IdphotoDetailsActivity.class)));

        // more: all specs, a tap opens its details
        header.findViewById(R.id.tvHomeMore).performClick();
        // The list screen is built from the very intent the header started, so any extras it
        // carries reach the screen.
        Activity more = Robolectric.buildActivity(IdphotoListsActivity.class, started(IdphotoListsActivity.class)).setup().get();
        RecyclerView all = more.findViewById(R.id.rvIdphotos);
        // All four specs, not only the recommended ones; position 3 is 社保卡.
        assertEquals(4, all.getAdapter().getItemCount());
        tap(all, 3, R.id.llIdphoto);
        assertEquals("社保卡", details(started(IdphotoDetailsActivity.class)));

        // search by name keeps its record; the record searches again; a result opens its details; clear
        header.findViewById(R.id.rlSearch).performClick();
        Intent toSearch = started(SearchActivity.class);
        // The same intent is kept to reopen search later with the same extras.
        Activity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
        ((TextView) search.findViewById(R.id.etSearch)).setText("一寸");
        search.findViewById(R.id.tvSearch).performClick();
        RecyclerView found = search.findViewById(R.id.rvIdphotos);
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.emptyView).getVisibility());
        // A new SearchActivity built from the same intent reads the stored record and shows it in
        // llRecord.
        search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
        assertEquals(View.VISIBLE, search.findViewById(R.id.llRecord).getVisibility());
        TextView record = (TextView) ((android.view.ViewGroup) search.findViewById(R.id.llRecordItems)).getChildAt(0);
        assertEquals("一寸", record.getText().toString());
        // Clicking the record runs the search again, and result 0 then opens its details.
        record.performClick();
        found = search.findViewById(R.id.rvIdphotos);
        tap(found, 0, R.id.rlIdphoto);
        assertEquals("小一寸", details(started(IdphotoDetailsActivity.class)));
        // Clearing hides the record panel and deletes the stored type 1 records, the type this
        // screen saves under.
        search.findViewById(R.id.tvClearRecord).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.llRecord).getVisibility());
        assertEquals(0, DaoManager.getInstance(search).getSearchRecords(1).size());

        // later, with the server out of reach, the home list comes from the database
        System.setProperty("idphoto.server", deadServer());
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Still the header and two rows, so the specs come from what the first load stored.
        assertEquals(1 + 2, ((ListView) again.findViewById(R.id.lvIdphotos)).getAdapter().getCount());
    }

    @Test
    public void beforeTheListLoadsOneAndTwoInchDoNothing() throws Exception {
        // The server is unreachable from the start, so the list never receives specs.
        System.setProperty("idphoto.server", deadServer());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lvIdphotos);
        HomeActivityTest.settle(() -> false, 5);
        View header = list.getAdapter().getView(0, null, list);
        header.findViewById(R.id.llYiChoose).performClick();
        header.findViewById(R.id.tvErChoose).performClick();
        header.findViewById(R.id.tvCrop).performClick();
        // Only the header row: with no specs loaded, the 一寸, 二寸 and crop shortcuts start no
        // activity.
        assertEquals(1, list.getAdapter().getCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptySearchAsksForANameAndNoMatchShowsTheEmptyView() {
        // Built without an intent, so the text field starts empty.
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.tvSearch).performClick();
        // A search with empty text shows only this toast.
        assertEquals("请输入证件照名称", ShadowToast.getTextOfLatestToast());
        ((TextView) search.findViewById(R.id.etSearch)).setText("驾照");
        search.findViewById(R.id.tvSearch).performClick();
        // A name with no match shows the empty view, yet it is still saved as a record.
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyView).getVisibility());
        assertEquals(1, DaoManager.getInstance(search).getSearchRecords(1).size());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Clicks a half of a laid-out grid row. */
    private static void tap(RecyclerView rv, int row, int half) {
        // A RecyclerView creates view holders only during layout, so it is measured and laid out
        // at a fixed 1080 by 4000 first; findViewHolderForAdapterPosition returns null for
        // positions that were not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(half).performClick();
    }

    private static Intent started(Class<?> screen) {
        // getNextStartedActivity removes the intent from the application's queue, so each call
        // checks the next start in order; when nothing was started it returns null and the
        // component lookup throws.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The details screen the intent opens, by the name it shows. */
    private static String details(Intent intent) {
        Activity details = Robolectric.buildActivity(IdphotoDetailsActivity.class, intent).setup().get();
        // The name is read from inside the screen's content view.
        return text(details.findViewById(android.R.id.content), R.id.tvName);
    }

    private static String deadServer() throws java.io.IOException {
        // Port 0 lets the system pick a free port; the socket closes on leaving try, so the
        // returned URL points at a port with no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }
}
