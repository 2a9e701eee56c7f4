/*
 * Opens the trash screen the way a user would, from the Dashboard menu, and checks its tabs and
 * list. Clicking dash_trash must start TrashData, and the recorded intent is then used to build
 * that activity so it receives the same extras. The test expects the twelve tab labels in order
 * and a list of three entries, although it seeds no rows itself.
 */
package com.talvaza.invoice.trash.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import testing.Screenshots;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrashDataTest {

    @Test
    public void opensFromDashboardWithItsTabsAndList() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.dash_trash);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(TrashData.class.getName(), started.getComponent().getClassName());

        // Building from the intent the Dashboard started gives TrashData exactly what the menu
        // passed.
        TrashData trash = Robolectric.buildActivity(TrashData.class, started).setup().get();

        TabLayout tabs = trash.findViewById(R.id.menu_tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(String.valueOf(tabs.getTabAt(i).getText()));
        // Both the order and the spelling of all twelve labels are compared.
        assertEquals(List.of("Company", "Customer", "Product", "Tax", "Invoice", "Invoice Payment",
                "Estimate/Quotation", "Bill", "Bill Payment", "Purchase Order", "Udhar Khata", "Khata Book"), names);
        RecyclerView list = trash.findViewById(R.id.data_list);
        assertEquals(3, list.getAdapter().getItemCount());
        Screenshots.capture(trash, "trash-data");
    }
}
