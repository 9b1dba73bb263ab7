package com.fenrivia.cable.activity;

import android.widget.ListView;

import com.fenrivia.cable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRecordActivityTest {

    // No screen starts it; it opens with an empty list and its back button closes it
    @Test
    public void opensThenBackCloses() {
        ExchangeRecordActivity screen = Robolectric.buildActivity(ExchangeRecordActivity.class).setup().get();
        assertEquals(0, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }
}
