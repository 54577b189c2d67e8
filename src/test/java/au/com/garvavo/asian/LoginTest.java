package au.com.garvavo.asian;

import static org.junit.Assert.*;

import au.com.garvavo.asian.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void emailAccountLogsInToTheMainScreen() throws Exception {
        load("{accounts:[" + person("1", "ann@example.com", "Ann", "F") + "]}");
        givenDeviceLocation(-33.8688, 151.2093);
        logIn("ann@example.com", "secret1", MainActivity.class);
        assertEquals("1", Utils.globalId);
        assertEquals("Ann", Utils.globalFirstname);
    }
}
