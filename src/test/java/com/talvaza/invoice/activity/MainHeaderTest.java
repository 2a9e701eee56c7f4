/*
 * Checks the drawer header against the company selection. With company 1 selected, the company
 * block is visible and shows its name and a logo drawable that draws a single letter. With no
 * company selected, the block and two dividers are gone and linear_1 takes a fixed 120 dp height.
 */
package com.talvaza.invoice.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvaza.invoice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainHeaderTest {

    @Test
    public void headerShowsSelectedCompanyNameAndLetterLogo() {
        MainScreens.seed();
        MainScreens.selectCompany();
        View header = ((NavigationView) MainScreens.start().findViewById(R.id.nav_view)).getHeaderView(0);

        assertEquals(View.VISIBLE, header.findViewById(R.id.lin_selected_company).getVisibility());
        assertEquals("blue star traders", ((TextView) header.findViewById(R.id.hdr_company_name)).getText().toString());
        Drawable logo = ((ImageView) header.findViewById(R.id.hdr_comp_logo)).getDrawable();
        final List<String> drawn = new ArrayList<>();
        // This canvas records each drawText(String) call in place of drawing, so the texts the
        // logo draws can be compared.
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        // The bounds must be set before draw, because a drawable draws within its bounds.
        logo.setBounds(0, 0, 48, 48);
        logo.draw(canvas);
        // Only "B" is drawn: the first letter of "blue star traders", in upper case.
        assertEquals("[B]", drawn.toString());
    }

    @Test
    public void headerCollapsesWithoutSelectedCompany() {
        MainScreens.seed();
        MainActivity main = MainScreens.start();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);

        assertEquals(View.GONE, header.findViewById(R.id.lin_selected_company).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.view_1).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.view_2).getVisibility());
        // Converts 120 dp to pixels with the test screen's density, for comparison with the
        // header's layout height in pixels.
        int collapsed = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, main.getResources().getDisplayMetrics());
        assertEquals(collapsed, header.findViewById(R.id.linear_1).getLayoutParams().height);
    }
}
