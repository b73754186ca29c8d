package com.lanlafen.settings;

import android.app.Activity;

import com.lanlafen.JNatTestSupport;
import com.lanlafen.device.settings.LightSetActivity;
import com.lanlafen.device.settings.NvrLightSetActivity;
import com.x.ifhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanlafen.settings.HubBars.awaitDetail;
import static com.lanlafen.settings.HubBars.choose;
import static com.lanlafen.settings.HubBars.detail;
import static com.lanlafen.settings.HubBars.wheels;
import static com.lanlafen.settings.SettingsHub.open;
import static com.lanlafen.settings.SettingsHub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The light settings of a group-T camera and of a group-T NVR's channels. */
@RunWith(RobolectricTestRunner.class)
public class LightSettingsTest extends SettingsTestBase {
    /** A product id of group T, whose devices have the light entry. */
    private static final long LIGHT_PRODUCT = 20071600002L;

    @Test
    public void theWhiteLightBrightnessAndScheduleReachTheCameraAndReadBack() throws Exception {
        // Type 1 with the group-T product id, so hub builds the stub entry
        // LI1:888888:1:1:1:0:20071600002 and opens its hub.
        Activity hub = HubBars.hub(server, "LI1", 1, LIGHT_PRODUCT);
        Activity light = open(hub, R.id.bar_light_set);
        assertTrue(light instanceof LightSetActivity);
        // The first humanoid mode is awaited because any other mode hides the schedule bar, as the
        // humanoid test below shows.
        awaitDetail(light, R.id.bar_humaniod_light_mode, text(R.string.humaniod_light_mode1));
        HubBars.awaitShown(light, R.id.bar_white_light_plan_time);
        // Settling lets the remaining replies arrive, so the red light bar is checked after the
        // screen has filled itself, not before.
        SettingsHub.settle();
        assertFalse(SettingsHub.shown(light, R.id.bar_red_light));

        light.findViewById(R.id.bar_white_light_brightness).performClick();
        // The brightness wheel's item index shows on the bar plus one: item 59 reads 60.
        wheels(new int[]{R.id.date_sensitivity}, 59);
        awaitDetail(light, R.id.bar_white_light_brightness, "60");
        light.findViewById(R.id.bar_white_light_plan_time).performClick();
        // The wheels give start hour, start minute, end hour and end minute, so 18, 0, 23, 0 reads
        // 18:00~23:00.
        wheels(new int[]{R.id.date_wheel1, R.id.date_wheel2, R.id.date_wheel3, R.id.date_wheel4}, 18, 0, 23, 0);
        awaitDetail(light, R.id.bar_white_light_plan_time, "18:00~23:00");

        // A new screen from the same hub starts without the first one's state, so matching details
        // show the camera kept both values.
        Activity again = open(hub, R.id.bar_light_set);
        awaitDetail(again, R.id.bar_white_light_brightness, "60");
        awaitDetail(again, R.id.bar_white_light_plan_time, "18:00~23:00");
    }

    @Test
    public void theRedLightOfAGroupYCameraReachesTheCameraAndReadsBack() throws Exception {
        // A group-Y product id; unlike group T, this camera's light screen shows the red light
        // bar.
        Activity hub = HubBars.hub(server, "LI4", 1, 19120400001L);
        Activity light = open(hub, R.id.bar_light_set);
        HubBars.awaitShown(light, R.id.bar_red_light);
        SettingsHub.settle();
        // toggle waits until the camera's answer shows the switch on, so the reopened screen reads
        // a stored value.
        HubBars.toggle(light, R.id.bar_red_light, true);

        Activity again = open(hub, R.id.bar_light_set);
        HubBars.awaitShown(again, R.id.bar_red_light);
        // The switch's state can arrive after the bar is shown, so it is awaited rather than
        // asserted.
        JNatTestSupport.await(() -> HubBars.on(again, R.id.bar_red_light));
    }

    @Test
    public void aHumanoidLightModeOtherThanTheFirstHidesTheScheduleAndReadsBack() throws Exception {
        Activity hub = HubBars.hub(server, "LI2", 1, LIGHT_PRODUCT);
        Activity light = open(hub, R.id.bar_light_set);
        HubBars.awaitShown(light, R.id.bar_white_light_plan_time);

        light.findViewById(R.id.bar_humaniod_light_mode).performClick();
        // Index 2 picks the third mode, humaniod_light_mode3.
        choose(2);
        awaitDetail(light, R.id.bar_humaniod_light_mode, text(R.string.humaniod_light_mode3));
        assertFalse(SettingsHub.shown(light, R.id.bar_white_light_plan_time));

        Activity again = open(hub, R.id.bar_light_set);
        awaitDetail(again, R.id.bar_humaniod_light_mode, text(R.string.humaniod_light_mode3));
        assertFalse(SettingsHub.shown(again, R.id.bar_white_light_plan_time));
    }

    @Test
    public void anNvrKeepsTheBrightnessOfEachChannel() throws Exception {
        // Type 4 with the same product id opens the NVR light screen, which holds light values per
        // channel.
        Activity hub = HubBars.hub(server, "NLI1", 4, LIGHT_PRODUCT);
        Activity light = open(hub, R.id.bar_light_set);
        assertTrue(light instanceof NvrLightSetActivity);
        SettingsHub.settle();
        String first = detail(light, R.id.bar_white_light_brightness);

        light.findViewById(R.id.bar_light_title).performClick();
        choose(1);
        // List index 1 is the second channel; the title reads the channel text followed by 2.
        awaitDetail(light, R.id.bar_light_title, text(R.string.channel) + "2");
        SettingsHub.settle();
        light.findViewById(R.id.bar_white_light_brightness).performClick();
        wheels(new int[]{R.id.date_sensitivity}, 29);
        awaitDetail(light, R.id.bar_white_light_brightness, "30");
        // Were the first channel already at 30, the reopened screen below could not tell the
        // channels apart.
        assertNotEquals("30", first);

        Activity again = open(hub, R.id.bar_light_set);
        SettingsHub.settle();
        // The reopened screen starts on the first channel again and must still show that channel's
        // own value.
        awaitDetail(again, R.id.bar_white_light_brightness, first);
        again.findViewById(R.id.bar_light_title).performClick();
        choose(1);
        awaitDetail(again, R.id.bar_white_light_brightness, "30");
    }

    @Test
    public void aCameraThatRefusesThePasswordClosesTheScreenWithThePasswordError() throws Exception {
        Activity hub = HubBars.hub(server, "LI3", 1, LIGHT_PRODUCT);
        // the camera's password is changed elsewhere after the hub opened
        System.setProperty("jnat.stub.devices", "LI3:123456:1:1:1:0:" + LIGHT_PRODUCT);
        // Only the password field differs from the entry hub set, 123456 instead of 888888, so the
        // stub camera refuses the screen's command.
        Activity light = open(hub, R.id.bar_light_set);

        SettingsHub.awaitToast(R.string.error_device_password);
        assertTrue(light.isFinishing());
        // The screen sets result code 2 for the hub before finishing.
        assertEquals(2, org.robolectric.Shadows.shadowOf(light).getResultCode());
    }
}
