package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.OpenedScreens;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.callback2.ManageCardTouchCallback;
import com.hihonor.parentcontrol.parent.ui.adapter.CardEditViewAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rearranging and hiding the home cards, and the dashboard honouring it. */
@RunWith(RobolectricTestRunner.class)
public class CardEditActivityTest {
    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    /** Each row's card name, with "+" for a row in the not-added part. */
    private static List<String> rows(CardEditActivity activity) {
        RecyclerView list = activity.findViewById(R.id.manage_card_recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = TestEnv.textOf(row, R.id.itemText);
            names.add(row.findViewById(R.id.itemAdd) != null ? "+" + name : name);
        }
        return names;
    }

    private static RecyclerView.ViewHolder holder(CardEditActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.manage_card_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.itemText)).getText())) {
                return list.getChildViewHolder(row);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The titles of the cards the dashboard lists, in order. */
    private static List<String> cardTitles(MainActivity main) {
        RecyclerView cards = main.findViewById(R.id.card_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i).findViewById(R.id.card);
            if (card != null) {
                titles.add(firstText(card));
            }
        }
        return titles;
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "h2000dp") // room for every card on the dashboard
    public void cardOrderAndHidingPersistAndTheDashboardFollowsThem() {
        TestEnv.signInAndSelectChild(TestEnv.CHILD, "Mia");

        CardEditActivity edit = screens.open(CardEditActivity.class);
        assertEquals(Arrays.asList("Phone usage", "App usage", "Location"), rows(edit));
        // Hide the app usage card: it moves to the not-added part.
        holder(edit, "App usage").itemView.findViewById(R.id.itemDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Phone usage", "Location", "+App usage"), rows(edit));
        // Drag the location card above the phone usage card.
        RecyclerView list = edit.findViewById(R.id.manage_card_recycler);
        ManageCardTouchCallback drag = new ManageCardTouchCallback((CardEditViewAdapter) list.getAdapter(), edit);
        assertTrue(drag.onMove(list, holder(edit, "Location"), holder(edit, "Phone usage")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Location", "Phone usage", "+App usage"), rows(edit));
        screens.close(edit);

        assertEquals(Arrays.asList("Location", "Phone usage", "+App usage"), rows(screens.open(CardEditActivity.class)));
        MainActivity main = screens.open(MainActivity.class);
        TestEnv.waitUntil(() -> cardTitles(main).equals(Arrays.asList("Location", "Phone usage")));

        // Another child keeps the default order. A card dragged and then deleted there is the one hidden.
        TestEnv.selectChild("child-2");
        CardEditActivity other = screens.open(CardEditActivity.class);
        assertEquals(Arrays.asList("Phone usage", "App usage", "Location"), rows(other));
        RecyclerView otherList = other.findViewById(R.id.manage_card_recycler);
        assertTrue(new ManageCardTouchCallback((CardEditViewAdapter) otherList.getAdapter(), other)
                .onMove(otherList, holder(other, "Location"), holder(other, "App usage")));
        shadowOf(Looper.getMainLooper()).idle();
        holder(other, "Location").itemView.findViewById(R.id.itemDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Phone usage", "App usage", "+Location"), rows(other));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void openingTheEditorForARuleVersion0ChildChangesNothingOnTheDashboard() {
        CloudStandIn cloud = TestEnv.signInWithBoundChild(TestEnv.CHILD, "Mia");
        JsonObject oldVersion = new JsonObject();
        oldVersion.addProperty("statusKey", "000100"); // rule version 0
        cloud.putChildInfo(TestEnv.CHILD, oldVersion);
        TestEnv.selectChild(TestEnv.CHILD);

        // The dashboard and the editor agree that the app usage card starts hidden, and opening the editor keeps it so.
        MainActivity main = screens.open(MainActivity.class);
        TestEnv.waitUntil(() -> cardTitles(main).size() >= 2);
        assertEquals(Arrays.asList("Location", "Phone usage"), cardTitles(main));
        screens.close(main);
        CardEditActivity edit = screens.open(CardEditActivity.class);
        assertEquals(Arrays.asList("Location", "Phone usage", "+App usage"), rows(edit));
        screens.close(edit);
        MainActivity again = screens.open(MainActivity.class);
        TestEnv.waitUntil(() -> cardTitles(again).size() >= 2);
        assertEquals(Arrays.asList("Location", "Phone usage"), cardTitles(again));
    }
}
