package com.talvaza.invoice.master;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talvaza.invoice.dashboard.activity.Dashboard;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.InvApiServer;
import testing.BackEnd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session and back end the company/product/user tests share, and small steps through the screens. */
public abstract class MastersTestBase {
    protected Context context;
    protected InvApiServer server;

    @Before
    public void startBackEnd() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = BackEnd.start();
    }

    @After
    public void stopBackEnd() {
        server.stop();
    }

    /** The signed-in user: the owner when muId equals userId, else a sub-user of muId. */
    protected void session(String userId, String muId) {
        context.getSharedPreferences("App_Session", Context.MODE_PRIVATE).edit()
                .putString("user_Id", userId).putString("user_MUId", muId).apply();
    }

    protected void selectCompany(String companyId) {
        context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit()
                .putString("companyId", companyId).apply();
    }

    /** Opens Dashboard, picks its menu entry and opens the screen it starts. */
    protected <T extends Activity> T fromDashboard(int menuId, Class<T> screen) {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(dashboard).clickMenuItem(menuId);
        return open(dashboard, screen);
    }

    /** The activity `from` started last, opened (it must be of class screen). */
    protected <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertTrue(next.getComponent().getClassName(), screen.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the list has laid out its rows (the screens load them on a worker thread). */
    protected RecyclerView rows(Activity activity, int listId, int count) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        assertTrue("list of " + count, BackEnd.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == count && list.getChildCount() == count));
        return list;
    }

    protected View row(RecyclerView list, int position, int viewId) {
        return list.getChildAt(position).findViewById(viewId);
    }

    /** Waits for the activity to start another one (after the back end's answer). */
    protected Intent started(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(BackEnd.waitFor(() -> (next[0] = shadowOf(activity).peekNextStartedActivity()) != null));
        return next[0];
    }
}
