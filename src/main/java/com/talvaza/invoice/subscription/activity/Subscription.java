/*
 * Shows a subscription screen with eight pricing plans in a horizontal list, an image slider, an
 * FAQ list and email and WhatsApp support links. onCreate builds the views, reads the selected
 * company id and asks AppUtils for its country. It then fills the plan slots with India or
 * non-India prices, so the plan list must already hold eight entries before either loader runs.
 * When PlanAdapter reports a choice through onPlanSelected, the activity computes a start and end
 * date and stores the choice in the "SelectedSubsPackage" preferences. After a one-second spinner
 * it opens PayOption with the plan details as extras. The back button and the toolbar home button
 * both start Dashboard with a slide transition.
 */
package com.talvaza.invoice.subscription.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.helper.SudeshLManager;
import com.kingfisher.easyviewindicator.RecyclerViewIndicator;

import faq.FaqAdapter;
import faq.FaqItem;
import android.support.v7.app.AppCompatActivity;
import plan.Plan;
import plan.PlanAdapter;
import util.AppUtils;
import util.ToastHelper;
import slider.SlideAdapter;
import listener.PlanSelectListener;
import sync.DataSyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receives plan taps from PlanAdapter through PlanSelectListener; onCreate creates the adapter
 * with this activity as its listener.
 */
public class Subscription extends AppCompatActivity implements PlanSelectListener {


    /**
     * Contact rows; in onCreate each gets a click listener that opens an email chooser or
     * WhatsApp.
     */
    LinearLayout emailSupportLayout,whatsappSupportLayout;


    /**
     * Layout manager for the plan list; onCreate builds it horizontal and not reversed.
     */
    private SudeshLManager planLayoutManager;
    private RecyclerView planRecyclerView;
    private PlanAdapter planAdapter;
    /**
     * Eight slots. onCreate fills them with placeholder Plan objects, and loadIndianPlans or
     * loadForeignPlans then overwrites them by index. Index 7 holds the free plan and index 0 the
     * last paid plan.
     */
    List<Plan> plans;
    /**
     * Details of the most recent selection. onPlanSelected writes them, and its delayed runnable
     * reads them when it fires a second later.
     */
    String planId, planType, startDate, endDate, planPrice, planMaxPrice, planContent;


    /**
     * Six question and answer pairs, rebuilt on each call to loadFaqs.
     */
    List<FaqItem> faqs;

    RecyclerView.LayoutManager faqLayoutManager;
    FaqAdapter faqAdapter;
    RecyclerView faqRecyclerView;


    /**
     * Payment-method section. Both country branches in onCreate hide paymentLayout, so it stays as
     * the layout defines it only when the country is empty.
     */
    LinearLayout paymentLayout,razorPaymentLayout,gplayPaymentLayout;
    RadioButton razorRadio,gplayRadio;
    /**
     * paymentMethod is assigned only by the two payment row listeners and stays null until one of
     * them is tapped. country starts empty and is replaced by AppUtils.getCountry in onCreate
     * before it is tested.
     */
    String paymentMethod, country = "", companyId = "";
    /**
     * An empty value means no renewal. onCreate replaces it with the "renew" extra when present
     * and then picks the four-argument PlanAdapter constructor.
     */
    String renewPlanId = "";


    /**
     * Parses date, moves it forward by days minus one calendar days and formats it back with the
     * same pattern. For days = 7 the calendar moves six days ahead, and for 365 it moves 364 days.
     * Calendar carries any overflow into the next month and year. If parsing fails, the stack
     * trace is printed and the input is returned unchanged, so the end date then equals the start
     * date.
     */
    private String addDaysToDate(String date, int days) {
        // The pattern must match the one onPlanSelected uses to format startDate; otherwise parse
        // throws and the unchanged-input fallback is taken.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            Date parsedDate = sdf.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsedDate);
            calendar.add(Calendar.DAY_OF_MONTH, days - 1); // the start date counts as the first day
            return sdf.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Overwrites all eight slots with the India price resources (the "inside" min and max strings)
     * and then refreshes the adapter. It uses List.set, so plans must already hold eight entries
     * or set throws IndexOutOfBoundsException; onCreate adds the placeholders first. Each Plan
     * gets a key, a title, two price strings, two validity strings and thirteen feature lines.
     * Each feature line is prefixed "✓ " when included or "X " when not.
     */
    private void loadIndianPlans() {
        // Slot 7 uses the literal id "free", the same price resource for both prices and empty
        // validity strings. Only its first five feature lines are ticked.
        plans.set(7, new Plan("free",
                "Free",
                getString(R.string.pro_subs_price_1),
                getString(R.string.pro_subs_price_1), "", "",
                "✓ " + getString(R.string.pro_subs_content_1),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_5),
                "✓ " + getString(R.string.pro_subs_content_8),
                "X " + getString(R.string.pro_subs_content_9),
                "X " + getString(R.string.pro_subs_content_10),
                "X " + getString(R.string.pro_subs_content_11),
                "X " + getString(R.string.pro_subs_content_12),
                "X " + getString(R.string.pro_subs_content_13),
                "X " + getString(R.string.pro_subs_content_14),
                "X " + getString(R.string.pro_subs_content_15),
                "X " + getString(R.string.pro_subs_content_16)));

        // Slot 6 passes one price resource for both price arguments and the literal validity "7"
        // and "Days". All thirteen of its features are ticked.
        plans.set(6, new Plan(getString(R.string.pro_subs_key_1),
                getString(R.string.pro_subs_title_1),
                getString(R.string.pro_subs_price_1),
                getString(R.string.pro_subs_price_1),
                "7", "Days",
                "✓ " + getString(R.string.pro_subs_content_2),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_5),
                "✓ " + getString(R.string.pro_subs_content_8),
                "✓ " + getString(R.string.pro_subs_content_9),
                "✓ " + getString(R.string.pro_subs_content_10),
                "✓ " + getString(R.string.pro_subs_content_11),
                "✓ " + getString(R.string.pro_subs_content_12),
                "✓ " + getString(R.string.pro_subs_content_13),
                "✓ " + getString(R.string.pro_subs_content_14),
                "✓ " + getString(R.string.pro_subs_content_15),
                "✓ " + getString(R.string.pro_subs_content_16)));

        // Slots 5 and 4 tick the first eight features and mark the last five with "X". They differ
        // only in their price and validity resources.
        plans.set(5, new Plan(getString(R.string.pro_subs_key_2),
                getString(R.string.pro_subs_title_2),
                getString(R.string.pro_subs_min_price_inside_2),
                getString(R.string.pro_subs_max_price_inside_2),
                getString(R.string.pro_subs_validity_3),
                getString(R.string.pro_subs_validity_4),
                "✓ " + getString(R.string.pro_subs_content_2),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_6),
                "✓ " + getString(R.string.pro_subs_content_8),
                "✓ " + getString(R.string.pro_subs_content_9),
                "✓ " + getString(R.string.pro_subs_content_10),
                "✓ " + getString(R.string.pro_subs_content_11),
                "X " + getString(R.string.pro_subs_content_12),
                "X " + getString(R.string.pro_subs_content_13),
                "X " + getString(R.string.pro_subs_content_14),
                "X " + getString(R.string.pro_subs_content_15),
                "X " + getString(R.string.pro_subs_content_16)));

        plans.set(4, new Plan(getString(R.string.pro_subs_key_3),
                getString(R.string.pro_subs_title_3),
                getString(R.string.pro_subs_min_price_inside_3),
                getString(R.string.pro_subs_max_price_inside_3),
                getString(R.string.pro_subs_validity_1),
                getString(R.string.pro_subs_validity_2),
                "✓ " + getString(R.string.pro_subs_content_2),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_6),
                "✓ " + getString(R.string.pro_subs_content_8),
                "✓ " + getString(R.string.pro_subs_content_9),
                "✓ " + getString(R.string.pro_subs_content_10),
                "✓ " + getString(R.string.pro_subs_content_11),
                "X " + getString(R.string.pro_subs_content_12),
                "X " + getString(R.string.pro_subs_content_13),
                "X " + getString(R.string.pro_subs_content_14),
                "X " + getString(R.string.pro_subs_content_15),
                "X " + getString(R.string.pro_subs_content_16)));

        // Slots 3 to 0 tick all thirteen features. They show content_7 and content_17 in the
        // places where slots 5 and 4 show content_6 and content_8.
        plans.set(3, new Plan(getString(R.string.pro_subs_key_4),
                getString(R.string.pro_subs_title_4),
                getString(R.string.pro_subs_min_price_inside_4),
                getString(R.string.pro_subs_max_price_inside_4),
                getString(R.string.pro_subs_validity_3),
                getString(R.string.pro_subs_validity_4),
                "✓ " + getString(R.string.pro_subs_content_2),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_7),
                "✓ " + getString(R.string.pro_subs_content_17),
                "✓ " + getString(R.string.pro_subs_content_9),
                "✓ " + getString(R.string.pro_subs_content_10),
                "✓ " + getString(R.string.pro_subs_content_11),
                "✓ " + getString(R.string.pro_subs_content_12),
                "✓ " + getString(R.string.pro_subs_content_13),
                "✓ " + getString(R.string.pro_subs_content_14),
                "✓ " + getString(R.string.pro_subs_content_15),
                "✓ " + getString(R.string.pro_subs_content_16)));


        // Slots 4 and 2 share validity_1 and validity_2, and slots 5 and 3 share validity_3 and
        // validity_4. Slots 1 and 0 below pair validity_5 and validity_6 with validity_2.
        plans.set(2, new Plan(getString(R.string.pro_subs_key_5),
                getString(R.string.pro_subs_title_5),
                getString(R.string.pro_subs_min_price_inside_5),
                getString(R.string.pro_subs_max_price_inside_5),
                getString(R.string.pro_subs_validity_1),
                getString(R.string.pro_subs_validity_2),
                "✓ " + getString(R.string.pro_subs_content_2),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_7),
                "✓ " + getString(R.string.pro_subs_content_17),
                "✓ " + getString(R.string.pro_subs_content_9),
                "✓ " + getString(R.string.pro_subs_content_10),
                "✓ " + getString(R.string.pro_subs_content_11),
                "✓ " + getString(R.string.pro_subs_content_12),
                "✓ " + getString(R.string.pro_subs_content_13),
                "✓ " + getString(R.string.pro_subs_content_14),
                "✓ " + getString(R.string.pro_subs_content_15),
                "✓ " + getString(R.string.pro_subs_content_16)));


        plans.set(1, new Plan(getString(R.string.pro_subs_key_6),
                getString(R.string.pro_subs_title_6),
                getString(R.string.pro_subs_min_price_inside_6),
                getString(R.string.pro_subs_max_price_inside_6),
                getString(R.string.pro_subs_validity_5),
                getString(R.string.pro_subs_validity_2),
                "✓ " + getString(R.string.pro_subs_content_2),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_7),
                "✓ " + getString(R.string.pro_subs_content_17),
                "✓ " + getString(R.string.pro_subs_content_9),
                "✓ " + getString(R.string.pro_subs_content_10),
                "✓ " + getString(R.string.pro_subs_content_11),
                "✓ " + getString(R.string.pro_subs_content_12),
                "✓ " + getString(R.string.pro_subs_content_13),
                "✓ " + getString(R.string.pro_subs_content_14),
                "✓ " + getString(R.string.pro_subs_content_15),
                "✓ " + getString(R.string.pro_subs_content_16)));


        plans.set(0, new Plan(getString(R.string.pro_subs_key_7),
                getString(R.string.pro_subs_title_7),
                getString(R.string.pro_subs_min_price_inside_7),
                getString(R.string.pro_subs_max_price_inside_7),
                getString(R.string.pro_subs_validity_6),
                getString(R.string.pro_subs_validity_2),
                "✓ " + getString(R.string.pro_subs_content_2),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_7),
                "✓ " + getString(R.string.pro_subs_content_17),
                "✓ " + getString(R.string.pro_subs_content_9),
                "✓ " + getString(R.string.pro_subs_content_10),
                "✓ " + getString(R.string.pro_subs_content_11),
                "✓ " + getString(R.string.pro_subs_content_12),
                "✓ " + getString(R.string.pro_subs_content_13),
                "✓ " + getString(R.string.pro_subs_content_14),
                "✓ " + getString(R.string.pro_subs_content_15),
                "✓ " + getString(R.string.pro_subs_content_16)));


        // The adapter already holds this list from onCreate, so it must be told that the slots
        // changed for the rows to be rebound with the new plans.
        planAdapter.notifyDataSetChanged();
    }

    /* prices for countries other than India */
    private void loadForeignPlans() {
        // Used for any non-empty country other than India. It fills the same eight slots under the
        // same eight-entry precondition. Slots 7 and 6 are identical to the India version, while
        // slots 5 to 0 read the "outside" min and max price resources instead of the "inside"
        // ones.
        plans.set(7, new Plan("free",
                "Free",
                getString(R.string.pro_subs_price_1),
                getString(R.string.pro_subs_price_1), "", "",
                "✓ " + getString(R.string.pro_subs_content_1),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_5),
                "✓ " + getString(R.string.pro_subs_content_8),
                "X " + getString(R.string.pro_subs_content_9),
                "X " + getString(R.string.pro_subs_content_10),
                "X " + getString(R.string.pro_subs_content_11),
                "X " + getString(R.string.pro_subs_content_12),
                "X " + getString(R.string.pro_subs_content_13),
                "X " + getString(R.string.pro_subs_content_14),
                "X " + getString(R.string.pro_subs_content_15),
                "X " + getString(R.string.pro_subs_content_16)));

        plans.set(6, new Plan(getString(R.string.pro_subs_key_1),
                getString(R.string.pro_subs_title_1),
                getString(R.string.pro_subs_price_1),
                getString(R.string.pro_subs_price_1),
                "7", "Days",
                "✓ " + getString(R.string.pro_subs_content_2),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_5),
                "✓ " + getString(R.string.pro_subs_content_8),
                "✓ " + getString(R.string.pro_subs_content_9),
                "✓ " + getString(R.string.pro_subs_content_10),
                "✓ " + getString(R.string.pro_subs_content_11),
                "✓ " + getString(R.string.pro_subs_content_12),
                "✓ " + getString(R.string.pro_subs_content_13),
                "✓ " + getString(R.string.pro_subs_content_14),
                "✓ " + getString(R.string.pro_subs_content_15),
                "✓ " + getString(R.string.pro_subs_content_16)));

        // The feature lines for each slot match loadIndianPlans, so a change to a plan's features
        // has to be made in both methods to keep the two lists aligned.
        plans.set(5, new Plan(getString(R.string.pro_subs_key_2),
                getString(R.string.pro_subs_title_2),
                getString(R.string.pro_subs_min_price_outside_2),
                getString(R.string.pro_subs_max_price_outside_2),
                getString(R.string.pro_subs_validity_3),
                getString(R.string.pro_subs_validity_4),
                "✓ " + getString(R.string.pro_subs_content_2),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_6),
                "✓ " + getString(R.string.pro_subs_content_8),
                "✓ " + getString(R.string.pro_subs_content_9),
                "✓ " + getString(R.string.pro_subs_content_10),
                "✓ " + getString(R.string.pro_subs_content_11),
                "X " + getString(R.string.pro_subs_content_12),
                "X " + getString(R.string.pro_subs_content_13),
                "X " + getString(R.string.pro_subs_content_14),
                "X " + getString(R.string.pro_subs_content_15),
                "X " + getString(R.string.pro_subs_content_16)));

        plans.set(4, new Plan(getString(R.string.pro_subs_key_3),
                getString(R.string.pro_subs_title_3),
                getString(R.string.pro_subs_min_price_outside_3),
                getString(R.string.pro_subs_max_price_outside_3),
                getString(R.string.pro_subs_validity_1),
                getString(R.string.pro_subs_validity_2),
                "✓ " + getString(R.string.pro_subs_content_2),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_6),
                "✓ " + getString(R.string.pro_subs_content_8),
                "✓ " + getString(R.string.pro_subs_content_9),
                "✓ " + getString(R.string.pro_subs_content_10),
                "✓ " + getString(R.string.pro_subs_content_11),
                "X " + getString(R.string.pro_subs_content_12),
                "X " + getString(R.string.pro_subs_content_13),
                "X " + getString(R.string.pro_subs_content_14),
                "X " + getString(R.string.pro_subs_content_15),
                "X " + getString(R.string.pro_subs_content_16)));

        plans.set(3, new Plan(getString(R.string.pro_subs_key_4),
                getString(R.string.pro_subs_title_4),
                getString(R.string.pro_subs_min_price_outside_4),
                getString(R.string.pro_subs_max_price_outside_4),
                getString(R.string.pro_subs_validity_3),
                getString(R.string.pro_subs_validity_4),
                "✓ " + getString(R.string.pro_subs_content_2),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_7),
                "✓ " + getString(R.string.pro_subs_content_17),
                "✓ " + getString(R.string.pro_subs_content_9),
                "✓ " + getString(R.string.pro_subs_content_10),
                "✓ " + getString(R.string.pro_subs_content_11),
                "✓ " + getString(R.string.pro_subs_content_12),
                "✓ " + getString(R.string.pro_subs_content_13),
                "✓ " + getString(R.string.pro_subs_content_14),
                "✓ " + getString(R.string.pro_subs_content_15),
                "✓ " + getString(R.string.pro_subs_content_16)));


        plans.set(2, new Plan(getString(R.string.pro_subs_key_5),
                getString(R.string.pro_subs_title_5),
                getString(R.string.pro_subs_min_price_outside_5),
                getString(R.string.pro_subs_max_price_outside_5),
                getString(R.string.pro_subs_validity_1),
                getString(R.string.pro_subs_validity_2),
                "✓ " + getString(R.string.pro_subs_content_2),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_7),
                "✓ " + getString(R.string.pro_subs_content_17),
                "✓ " + getString(R.string.pro_subs_content_9),
                "✓ " + getString(R.string.pro_subs_content_10),
                "✓ " + getString(R.string.pro_subs_content_11),
                "✓ " + getString(R.string.pro_subs_content_12),
                "✓ " + getString(R.string.pro_subs_content_13),
                "✓ " + getString(R.string.pro_subs_content_14),
                "✓ " + getString(R.string.pro_subs_content_15),
                "✓ " + getString(R.string.pro_subs_content_16)));


        plans.set(1, new Plan(getString(R.string.pro_subs_key_6),
                getString(R.string.pro_subs_title_6),
                getString(R.string.pro_subs_min_price_outside_6),
                getString(R.string.pro_subs_max_price_outside_6),
                getString(R.string.pro_subs_validity_5),
                getString(R.string.pro_subs_validity_2),
                "✓ " + getString(R.string.pro_subs_content_2),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_7),
                "✓ " + getString(R.string.pro_subs_content_17),
                "✓ " + getString(R.string.pro_subs_content_9),
                "✓ " + getString(R.string.pro_subs_content_10),
                "✓ " + getString(R.string.pro_subs_content_11),
                "✓ " + getString(R.string.pro_subs_content_12),
                "✓ " + getString(R.string.pro_subs_content_13),
                "✓ " + getString(R.string.pro_subs_content_14),
                "✓ " + getString(R.string.pro_subs_content_15),
                "✓ " + getString(R.string.pro_subs_content_16)));


        plans.set(0, new Plan(getString(R.string.pro_subs_key_7),
                getString(R.string.pro_subs_title_7),
                getString(R.string.pro_subs_min_price_outside_7),
                getString(R.string.pro_subs_max_price_outside_7),
                getString(R.string.pro_subs_validity_6),
                getString(R.string.pro_subs_validity_2),
                "✓ " + getString(R.string.pro_subs_content_2),
                "✓ " + getString(R.string.pro_subs_content_3),
                "✓ " + getString(R.string.pro_subs_content_4),
                "✓ " + getString(R.string.pro_subs_content_7),
                "✓ " + getString(R.string.pro_subs_content_17),
                "✓ " + getString(R.string.pro_subs_content_9),
                "✓ " + getString(R.string.pro_subs_content_10),
                "✓ " + getString(R.string.pro_subs_content_11),
                "✓ " + getString(R.string.pro_subs_content_12),
                "✓ " + getString(R.string.pro_subs_content_13),
                "✓ " + getString(R.string.pro_subs_content_14),
                "✓ " + getString(R.string.pro_subs_content_15),
                "✓ " + getString(R.string.pro_subs_content_16)));


        // Rebinds the rows, as in loadIndianPlans.
        planAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a WhatsApp chat with the support number from pro_w_support when the app is installed.
     * Otherwise it opens the store page for WhatsApp.
     */
    private void openWhatsAppSupport() {
        Intent intent;
        if (isPackageInstalled("com.whatsapp")) {
            // Intent to open WhatsApp chat
            intent = new Intent(Intent.ACTION_MAIN);
            // ACTION_VIEW replaces the ACTION_MAIN set by the constructor, so the intent becomes a
            // plain view of the URL.
            intent.setAction(Intent.ACTION_VIEW);
            // setPackage limits resolution to WhatsApp, so the send URL is handled by that app
            // rather than a browser.
            intent.setPackage("com.whatsapp");
            String url = "https://api.whatsapp.com/send?phone=" + getString(R.string.pro_w_support);
            intent.setData(Uri.parse(url));
        } else {
            // Intent to open Play Store page for WhatsApp if not installed
            String url = "market://details?id=com.whatsapp";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // When no installed app handles the intent, startActivity throws ActivityNotFoundException
        // up to the click listener.
        startActivity(intent);
    }


    /**
     * Builds a fresh list of six question and answer pairs from string resources and a new adapter
     * on each call. faqRecyclerView must already be found, which is why onCreate calls this last.
     */
    private void loadFaqs() {
        faqs = new ArrayList<>();
        faqs.add(new FaqItem(getString(R.string.pro_subs_qstn_1), getString(R.string.pro_subs_ans_1)));
        faqs.add(new FaqItem(getString(R.string.pro_subs_qstn_2), getString(R.string.pro_subs_ans_2)));
        faqs.add(new FaqItem(getString(R.string.pro_subs_qstn_3), getString(R.string.pro_subs_ans_3)));
        faqs.add(new FaqItem(getString(R.string.pro_subs_qstn_4), getString(R.string.pro_subs_ans_4)));
        faqs.add(new FaqItem(getString(R.string.pro_subs_qstn_5), getString(R.string.pro_subs_ans_5)));
        faqs.add(new FaqItem(getString(R.string.pro_subs_qstn_6), getString(R.string.pro_subs_ans_6)));
        faqAdapter = new FaqAdapter(faqs);
        faqRecyclerView.setAdapter(faqAdapter);
    }

    /**
     * Returns true when getPackageInfo finds the package and false when it throws
     * NameNotFoundException. The GET_ACTIVITIES flag only adds activity details to a lookup result
     * that is discarded.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Called by PlanAdapter with the tapped plan's values. It stores them, sets startDate to now
     * and derives endDate from the plan id. It then shows a non-cancelable spinner and, one second
     * later, saves the selection and starts PayOption.
     */
    @Override
    public void onPlanSelected(String id, String name, String price, String maxPrice, String content) {
        planId = "";
        planType = "";
        startDate = "";
        endDate = "";
        planPrice = "";
        planMaxPrice = "";
        planContent = "";

        planId = id;
        planType = name;
        planPrice = price;
        planMaxPrice = maxPrice;
        planContent = content;
        // Formatted in the default locale with the same pattern that addDaysToDate parses.
        startDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault()).format(new Date());
        // Sets a default of 365 days, which the switch below keeps for any id it does not list,
        // such as "free".
        endDate = addDaysToDate(startDate, 365);

        // Switching on a String throws NullPointerException if id is null. Because addDaysToDate
        // counts the start day, "trial" ends six days after the start and the six-month ids 179
        // days after. "advance_ten_year" ends 365 × 10 − 1 = 3649 days after.
        switch (planId) {
            case "trial":
                endDate = addDaysToDate(startDate, 7);
                break;
            case "basic_one_year":
            case "advance_one_year":
                endDate = addDaysToDate(startDate, 365);
                break;
            case "basic_six_month":
            case "advance_six_month":
                endDate = addDaysToDate(startDate, 180);
                break;
            case "advance_five_year":
                // 365 × 5 = 1825 counts in fixed 365-day years, so leap days are not added.
                endDate = addDaysToDate(startDate, 365 * 5);
                break;
            case "advance_ten_year":
                endDate = addDaysToDate(startDate, 365 * 10);
                break;
        }

        ProgressDialog progressDialog = new ProgressDialog(this, R.style.StyledDialog);
        progressDialog.setMessage(getString(R.string.pro_loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so a back press cannot close the dialog during the one-second wait.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The no-argument Handler binds to the calling thread's looper, here the UI thread, so the
        // runnable can dismiss the dialog and start an activity. The one-second delay only keeps
        // the spinner on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hide progress dialog
                progressDialog.dismiss();

                // Persists the trimmed selection under sId, sName, sPrice, sMPrice and sContent.
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                SharedPreferences.Editor editor = getSharedPreferences("SelectedSubsPackage", MODE_PRIVATE).edit();
                editor.putString("sId", planId.trim());
                editor.putString("sName", planType.trim());
                editor.putString("sPrice", planPrice.trim());
                editor.putString("sMPrice", planMaxPrice.trim());
                editor.putString("sContent", planContent.trim());
                editor.apply();
                // The extras carry the untrimmed values plus the computed dates; the max price
                // goes only to the preferences. planDetails uses the content parameter, which
                // holds the same value as planContent, and type is sent empty.
                Intent intent = new Intent(Subscription.this, PayOption.class);
                intent.putExtra("planId", planId);
                intent.putExtra("planType", planType);
                intent.putExtra("planPrice", planPrice);
                intent.putExtra("planDetails", content);
                intent.putExtra("cDate", startDate);
                intent.putExtra("eDate", endDate);
                intent.putExtra("type", "");
                startActivity(intent);
            }
        }, 1000);
    }

    /**
     * Results returned to this activity are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * super is not called, so the back press does not finish this activity; it stays on the back
     * stack under Dashboard.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(Subscription.this, Dashboard.class));
        // right_out is passed as the enter animation and right_in as the exit animation.
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    /**
     * Sets up the screen in a fixed order. First come the company and country lookup and the
     * renewal extra. Then the support and payment rows, and the plan list with eight placeholders.
     * The slider follows, then the country-specific prices, and the FAQ list last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_subscription);

        SharedPreferences preferences = getSharedPreferences("App_Session", MODE_PRIVATE);
        preferences.getString("user_MUId", "");
        preferences.getString("user_Sub_Id", "");
        preferences.getString("user_Sub_Status", "");


        // Reads the company id chosen elsewhere in the app from "SelectedCompany". The value is
        // empty when none is stored and is passed to AppUtils.getCountry.
        SharedPreferences companyPrefs = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        companyId = companyPrefs.getString("companyId", "");

        country = AppUtils.getCountry(Subscription.this, companyId);

        // getExtras() is null when the intent carries no extras, so it is checked before
        // containsKey.
        boolean renew = getIntent().getExtras() != null && getIntent().getExtras().containsKey("renew");
        if (renew) {
            renewPlanId = getIntent().getStringExtra("renew");
        }

        emailSupportLayout = findViewById(R.id.email_support_team);
        whatsappSupportLayout = findViewById(R.id.whatsapp_support_team);
        whatsappSupportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWhatsAppSupport();
            }
        });

        /* payment option */
        paymentLayout = findViewById(R.id.lin_payment);
        razorPaymentLayout = findViewById(R.id.lin_razor_payment);
        gplayPaymentLayout = findViewById(R.id.lin_gplay_payment);
        razorRadio = findViewById(R.id.rb_razor_payment);
        gplayRadio = findViewById(R.id.rb_gplay_payment);

        // a renewal preselects the Razorpay option
        if (renew) {
            razorRadio.setChecked(true);
            gplayRadio.setChecked(false);
        }

        razorPaymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                razorRadio.setChecked(true);
                gplayRadio.setChecked(false);
                // Both listeners set both buttons, so exactly one stays checked whichever row is
                // tapped. The label assigned here is the only record of the chosen method.
                paymentMethod = "Online Payment(Razorpay)";
            }
        });
        gplayPaymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                razorRadio.setChecked(false);
                gplayRadio.setChecked(true);
                paymentMethod = "Online Payment(Google Play)";
            }
        });

        emailSupportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.fromParts builds a mailto URI for the address in pro_s_email_id. With
                // ACTION_SENDTO only email apps match, and the chooser asks the user each time.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getString(R.string.pro_s_email_id), null));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.pro_chos_eclient)));
            }
        });

        planRecyclerView = findViewById(R.id.manage_rec_view);
        // Horizontal and not reversed. Nested scrolling is turned off so this list does not pass
        // its scrolling to a nested-scrolling parent.
        planLayoutManager = new SudeshLManager(getBaseContext(), RecyclerView.HORIZONTAL, false);
        planRecyclerView.setLayoutManager(planLayoutManager);
        planRecyclerView.setNestedScrollingEnabled(false);

        // Created empty here, then filled with eight placeholders below before the adapter and
        // loaders use it.
        plans = new ArrayList<>();

        /* image slide */
        ArrayList<Integer> list = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.image_r_view);
        RecyclerViewIndicator recyclerViewIndicator = findViewById(R.id.rv_image_indicator);
        list.add(R.drawable.slide_1);
        list.add(R.drawable.slide_2);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        // The slider shows the two drawables in a horizontal list. The indicator is attached after
        // the adapter is set, and forceUpdateItemCount makes it re-read the item count.
        recyclerView.setAdapter(new SlideAdapter(this, list));
        recyclerViewIndicator.setRecyclerView(recyclerView);
        recyclerViewIndicator.forceUpdateItemCount();


        /* pricing plan */
        plans.add(new Plan());
        // These eight placeholders give the loaders indices 0 to 7 to set. The count must stay at
        // least eight, because the loaders write up to index 7.
        plans.add(new Plan());
        plans.add(new Plan());
        plans.add(new Plan());
        plans.add(new Plan());
        plans.add(new Plan());
        plans.add(new Plan());
        plans.add(new Plan());

        Collections.reverse(plans);

        // With no renew extra the three-argument adapter is used; otherwise renewPlanId is passed
        // to the adapter as a fourth argument.
        if (renewPlanId.equals("")) {
            planAdapter = new PlanAdapter(Subscription.this, plans, this);
        } else {
            planAdapter = new PlanAdapter(Subscription.this, plans, this, renewPlanId);
        }


        planRecyclerView.setAdapter(planAdapter);

        // An empty country shows a toast and leaves the placeholders in the list. "India", in any
        // letter case, loads the inside prices, and any other value loads the outside prices. In
        // both loaded cases the payment section is hidden.
        if (country.isEmpty()) {
            ToastHelper.makeToast(Subscription.this, "Country not selected", ToastHelper.DEFAULT_DURATION, 3).show();
        } else if (country.equalsIgnoreCase("India")) {
            loadIndianPlans();
            paymentLayout.setVisibility(View.GONE);
        } else if (!country.equalsIgnoreCase("India")) {
            loadForeignPlans();
            paymentLayout.setVisibility(View.GONE);
        }

        new DataSyncTask(Subscription.this, "");

        faqRecyclerView = findViewById(R.id.s_faq_list);
        // The FAQ list is vertical. loadFaqs sets its adapter, so it must run after the recycler
        // view is found here.
        faqLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        faqRecyclerView.setLayoutManager(faqLayoutManager);
        loadFaqs();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the toolbar's up button. It opens Dashboard with the same
        // transition as back, and the return value still comes from super.
        if (id == android.R.id.home) {
            startActivity(new Intent(this, Dashboard.class));
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }
}
