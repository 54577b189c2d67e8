/*
 * Checks the first start of the app. The login screen hands over to four welcome pages whose
 * controls change from page to page. The two policy links each open their dialog. The start button
 * records the first use and returns to login.
 */
package au.com.garvavo.asian;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends AppTestBase {

    @Test
    public void firstStartShowsTheWelcomePagesThenLogin() {
        WelcomeActivity welcome = (WelcomeActivity) next(start(LoginActivity.class), WelcomeActivity.class);
        View screen = welcome.getWindow().getDecorView();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Show the people around you.", text(screen, R.id.fragmentwelcome_txt_title));
        assertFalse(visible(screen, R.id.welcome_btn_letusgetstarted));

        // The never-publish text belongs only to page index 2, and the start button shows only on
        // the last page, index 3.
        pager.setCurrentItem(2);
        assertTrue(visible(screen, R.id.txt_never_publish));
        assertFalse(visible(screen, R.id.welcome_btn_letusgetstarted));
        pager.setCurrentItem(3);
        assertFalse(visible(screen, R.id.txt_never_publish));
        assertTrue(visible(screen, R.id.welcome_btn_letusgetstarted));

        TextView links = (TextView) welcome.findViewById(R.id.txt_termsofuse_privacypolicy);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        // The links are taken by their order in the text: span 1 opens the Privacy Policy and span
        // 0 the Terms of Use.
        spans[1].onClick(links);
        assertEquals("Privacy Policy", text(dialog(), R.id.termsofuse_privacypolicy_title));
        spans[0].onClick(links);
        assertEquals("Terms of Use", text(dialog(), R.id.termsofuse_privacypolicy_title));
        click(dialog(), R.id.termsofuse_privacypolicy_closebutton);

        click(screen, R.id.welcome_btn_letusgetstarted);
        // The flag is read from the private (mode 0) "settings" preferences, where it must now be
        // "1".
        assertEquals("1", app.getSharedPreferences("settings", 0).getString("isAppUsedFirstTime", ""));
        next(welcome, LoginActivity.class);
    }
}
