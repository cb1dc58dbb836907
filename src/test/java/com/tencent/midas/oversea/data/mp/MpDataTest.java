/*
 * Checks the marketing data classes, a countdown singleton and an outlined text view.
 * APBuyCurrency parses a rule set with first-save and up-to-present rules and sums what a charge
 * earns. APRule filters its items by channel. APCountDown ticks once per interval through its
 * callback and formats the remaining time. StrokeTextView mirrors its text into an inner outline
 * view drawn as a black stroke. The JSON is written with single quotes and swapped to double
 * quotes before parsing.
 */
package com.tencent.midas.oversea.data.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.midas.oversea.view.StrokeTextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.minovia.yld.R;

/** Job H10: Midas' marketing data, its countdown and the outlined text view. */
@RunWith(RobolectricTestRunner.class)
public class MpDataTest {
    /**
     * Builds one rule with a single rule_item whose rank array holds the given rank objects as
     * written.
     */
    static String rule(String title, String channel, String type, String ranks) {
        return "{'rule_id':'r1','title':'" + title + "','rule_item':[{'allow_channel':'" + channel + "','type':'" + type
                + "','rank':[" + ranks + "]}]}";
    }

    /**
     * Joins goods as "name num;" so a merged list can be compared as one string.
     */
    static String goods(List<APMPGoodsItem> list) {
        String text = "";
        for (APMPGoodsItem item : list) {
            text += item.name + " " + item.num + ";";
        }
        return text;
    }

    @Test
    public void aChargeGetsBothPromotionsWithTheirGoodsMergedAndTheTitleFallsBack() {
        APBuyCurrency buy = new APBuyCurrency();
        buy.parse(("{'buycurrency':{'ruleset_id':'rs1','firstsave':" + rule("First charge", "*", "PROMO_UP_TO_CHARGE",
                "{'point':1,'send':100,'goods':[{'name':'sword','num':'1'}]}") + ",'uptopresent':" + rule("Charge more", "*",
                "PROMO_LIMIT_TIMES", "{'point':100,'send':10,'send_ext':'2 left','goods':[{'name':'sword','num':'2'},"
                        + "{'name':'shield','num':'1'}]},{'point':500,'send':80}") + "}}").replace('\'', '"'));
        // A charge of 300 reaches the first-save rank at point 1 (send 100) and the limit rank at
        // point 100 (send 10), but not the one at point 500.
        APMPItem item = buy.getFullPointItem("rs1", 0, 300);
        assertEquals(300, item.num);
        // 100 + 10 gives 110, and the text "2 left" comes from the limit rank.
        assertEquals(110, item.sendNum);
        assertEquals("2 left", item.sendExt);
        assertTrue(item.showFirstCharge && item.showLimit && !item.showUptoCharge);
        // Goods of the same name are merged: sword 1 + 2 gives 3, and shield stays 1.
        assertEquals("sword 3;shield 1;", goods(item.sendGoodsList));
        // A charge of 50 reaches only the first-save rank at point 1, so only its one sword is
        // given.
        assertEquals("sword 1;", goods(buy.getFullPointItem("rs1", 0, 50).sendGoodsList));
        APMPItem none = buy.getFullPointItem("rs1", 0, 0);
        assertEquals(0, none.sendNum);
        // A charge of 0 reaches no rank, so nothing is sent and the goods list stays null.
        assertNull(none.sendGoodsList);
        // The title comes from the first-save rule. After a parse with only a top-level title,
        // that title is used, and an unparsed object gives "".
        assertEquals("First charge", buy.getMpTitle());
        buy.parse("{\"buycurrency\":{\"title\":\"Sale\"}}");
        assertEquals("Sale", buy.getMpTitle());
        assertEquals("", new APBuyCurrency().getMpTitle());
    }

    @Test
    public void withTheEmptyPatternsEveryRuleItemMatchesAChannel() throws Exception {
        APRule rule = new APRule();
        String json = ("{'title':'Promo','rule_item':[{'allow_channel':'23:1','type':'PROMO_UP_TO_CHARGE','rank':[]},"
                + "{'allow_channel':'*','type':'PROMO_LIMIT_TIMES','rank':[]}]}").replace('\'', '"');
        rule.parse(new JSONObject(json));
        assertEquals("Promo", rule.getTitle());
        // Both items are expected for channel 23 with 1 and also for 99 with -1, even though one
        // item allows only "23:1".
        assertEquals(2, rule.filterChannel("23", 1).size());
        assertEquals(2, rule.filterChannel("99", -1).size());
        // An object that was never parsed has no items to match.
        assertTrue(new APRule().filterChannel("23", 1).isEmpty());
    }

    @Test
    public void theCountdownCountsSecondsDownOnceAndItsTextUsesTheGivenPatterns() {
        List<String> heard = new ArrayList<String>();
        // release clears the singleton so that no state from earlier runs carries over.
        APCountDown.release();
        APCountDown countDown = APCountDown.getInstance();
        countDown.setCallback(new APCountDown.CallBack() {
            public void update() {
                heard.add(countDown.getCount());
            }

            public void finished() {
                heard.add("finished " + countDown.getCount());
            }
        });
        countDown.init(3000, 1000);
        // The second init while the first one is running is ignored: over 4 seconds the count goes
        // 3, 2, 1, then finishes at 0.
        countDown.init(9000, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("[3, 2, 1, finished 0]", heard.toString());
        // 2 days and 1 hour is expected to read "2", 3 hours "::", and 60 seconds "".
        long[] seconds = { 2 * 86400 + 3600, 3 * 3600, 60 };
        String[] texts = { "2", "::", "" };
        for (int i = 0; i < 3; i++) {
            APCountDown.release();
            APCountDown.getInstance().init(seconds[i] * 1000, 1000);
            assertEquals(texts[i], APCountDown.getInstance().getCountDownText());
        }
        APCountDown.release();
    }

    @Test
    public void strokeTextViewDrawsABlackOutlineOfItsTextWithTheStrokeWidth() throws Exception {
        StrokeTextView view = new StrokeTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.stroke_width, "3px").build());
        view.setText("Gold");
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The outline view is private, so it is read through reflection.
        Field field = StrokeTextView.class.getDeclaredField("mOutlineTextView");
        field.setAccessible(true);
        TextView outline = (TextView) field.get(view);
        assertEquals("Gold", outline.getText().toString());
        assertEquals(3f, outline.getPaint().getStrokeWidth(), 0);
        assertEquals(Paint.Style.STROKE, outline.getPaint().getStyle());
        assertEquals(Color.BLACK, outline.getCurrentTextColor());
    }
}
