package com.selvevik.os11.mutitheme.free;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HomeScreenTest extends AppFixture {

    @Test
    public void homeListsThreadsNewestFirst() throws Exception {
        sms("5551000", "old news", 1000000L, 1, 1);
        sms("5552000", "fresh news", 2000000L, 1, 0);
        MainActivity home = startApp();
        ListView list = (ListView) home.findViewById(R.id.lvFragmentHome);
        // row 0 is the search header
        assertEquals(3, list.getAdapter().getCount());
        TextView first = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvHomeContent);
        assertEquals("fresh news", first.getText().toString());
    }
}
