/*
 * Checks that the Subscription screen prices its plan cards by the selected company's country, and
 * that tapping a card opens PayOption with the plan's id and price. With an empty country a toast
 * appears and the cards do nothing. selectCompanyIn inserts company 3 with the given country and
 * selects it, so it must run before the activity is built. priceOnCard scrolls a card into place
 * and idles the looper so that the RecyclerView binds a holder for that position. Without this,
 * findViewHolderForAdapterPosition returns null for cards that are not laid out.
 */
package com.talvaza.invoice.subscription;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.subscription.activity.PayOption;
import com.talvaza.invoice.subscription.activity.Subscription;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;



import database.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private void selectCompanyIn(String country) {
        ContentValues company = new ContentValues();
        company.put("id", 3);
        company.put("m_u_id", "5");
        company.put("c_name", "Asha Traders");
        company.put("c_addr_country", country);
        new DatabaseHelper(context).getWritableDatabase().insert(DatabaseHelper.TABLE_COMPANY, null, company);
        context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit().putString("companyId", "3").apply();
    }

    private String priceOnCard(Subscription screen, int position) {
        RecyclerView cards = screen.findViewById(R.id.manage_rec_view);
        cards.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(position);
        return ((TextView) card.itemView.findViewById(R.id.plan_price)).getText().toString();
    }

    @Test
    public void plansArePricedForTheCompanysCountryAndAChosenPlanOpensPayOption() throws Exception {
        selectCompanyIn("India");
        Subscription screen = Robolectric.buildActivity(Subscription.class).setup().get();
        // slot 5 is basic_six_month
        assertEquals("499 – 599", priceOnCard(screen, 5));
        testing.Screenshots.capture(screen, "subscription-india");

        RecyclerView cards = screen.findViewById(R.id.manage_rec_view);
        cards.findViewHolderForAdapterPosition(5).itemView.performClick();
        // Advances the main looper by one second so that work posted with a delay by the click
        // runs before the started activity is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayOption.class.getName(), next.getComponent().getClassName());
        assertEquals("basic_six_month", next.getStringExtra("planId"));
        // The extra carries 499, the first figure of the card's "499 – 599" range.
        assertEquals("499", next.getStringExtra("planPrice"));
    }

    @Test
    public void plansOutsideIndiaHaveTheOtherPrices() throws Exception {
        selectCompanyIn("Kenya");
        Subscription screen = Robolectric.buildActivity(Subscription.class).setup().get();
        // The same slot 5 shows "9 – 12" for a company outside India.
        assertEquals("9 – 12", priceOnCard(screen, 5));
    }

    @Test
    public void withNoCountryOnlyTheMessageShowsAndTheCardsDoNothing() throws Exception {
        selectCompanyIn("");
        Subscription screen = Robolectric.buildActivity(Subscription.class).setup().get();
        // The message appears as soon as the screen is created.
        assertEquals("Country not selected", ShadowToast.getTextOfLatestToast());
        RecyclerView cards = screen.findViewById(R.id.manage_rec_view);
        ShadowLooper.idleMainLooper();
        // The first card on screen is tapped, and the null started activity shows that the tap led
        // nowhere.
        cards.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
