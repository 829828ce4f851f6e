/*
 * Signs two accounts in before each test and opens the account switch screen, then waits for both
 * rows. It taps the delete control on the row of the account signed in first and waits until only
 * the other one is listed. accounts reads the rows the RecyclerView has attached, not its adapter.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.bitdog.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Deleting an account from the switch list (2063, then the reload 2068) leaves it out of the list that follows. */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.start(0);
        app.signIn("bo@example.org", "bo-Pass1");
        app.signIn("ana@example.org", "ana-Pass1");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void deletedAccountIsGoneFromTheReloadedList() throws Exception {
        AccountSwitchActivity screen = (AccountSwitchActivity) app.launch(AccountSwitchActivity.class);
        RecyclerView list = screen.findViewById(R.id.account_switch_recycle);
        // The rows may bind after launch, so the count is checked through eventually.
        app.eventually(() -> assertEquals(2, accounts(list).size()));
        assertTrue(accounts(list).toString(), accounts(list).contains("bo@example.org"));

        for (int i = 0; i < list.getChildCount(); i++) {
            TextView num = list.getChildAt(i).findViewById(R.id.account_num);
            // Rows without an account_num view give null and are passed over.
            if (num != null && num.getText().toString().equals("bo@example.org")) {
                list.getChildAt(i).findViewById(R.id.del_text).performClick();
            }
        }
        // Comparing the list's text checks both that the deleted account is gone and that exactly
        // one row remains.
        app.eventually(() -> assertEquals("[ana@example.org]", accounts(list).toString()));
    }

    private static List<String> accounts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View num = list.getChildAt(i).findViewById(R.id.account_num);
            // instanceof also skips rows where the id is absent, since null is no TextView.
            if (num instanceof TextView) {
                out.add(((TextView) num).getText().toString());
            }
        }
        return out;
    }
}
