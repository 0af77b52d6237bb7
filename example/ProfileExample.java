/*
 * The start: plays the host app's part under Robolectric. It starts the articles server's
 * replacement from stubs/, builds a host Activity, points SdkConfig at the server, opens a member's
 * profile through TabManager and prints what the screen shows. Options, as system properties:
 *   -Dapi=default|g        the API back end (default)
 *   -Dprofile=ID           the member; without it the signed-in member's own profile (id "-1")
 *   -Dcounts=W,C,L         the counts handed to newInstance (0,0,0)
 *   -Dwriter=true|false    isWriter, which shows the like tab (true)
 *   -Dtype=W|C|L           the starting type (W)
 *   -Dpages=N              scroll to the end until N pages are loaded (1)
 *   -Dopen=POSITION        then tap that row, print the article tab, and tap back
 * Run: mvn -B test -Dtest=ProfileExample -Dprofile=1 -Dcounts=12,12,12
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.ui.profile.ProfileFragment;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.ArticlesServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileExample {
    private static ArticlesServer server;

    public static ArticlesServer server() throws IOException {
        if (server == null) {
            server = new ArticlesServer(Paths.get("stubs"));
        }
        return server;
    }

    /**
     * The host's part: an Activity, the SDK's settings, and the profile as the first tab.
     */
    public static ActivityController<Activity> host(SdkConfig.Api api, ProfileFragment profile) throws IOException {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        SdkConfig.init(host.get(), server().baseUrl(), api, 0xFF03C75A);
        TabManager.start(host.get(), Tab.Type.PROFILE, profile);
        return host;
    }

    /**
     * Runs the main Looper, where the server's answers arrive, until the condition holds or the
     * time (10 s unless given) has passed; says which.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 10000);
    }

    public static boolean await(BooleanSupplier condition, int millis) throws InterruptedException {
        for (int i = 0; i < millis / 20 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return condition.getAsBoolean();
    }

    public static boolean loadingShown(Activity activity) {
        return activity.findViewById(android.R.id.progress).getVisibility() == View.VISIBLE;
    }

    /**
     * The texts a row shows, selected ones marked with *.
     */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : (view.isSelected() ? "*" : "") + text + " | ";
        }
        StringBuilder texts = new StringBuilder(view.isSelected() ? "*" : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    @Test
    public void run() throws Exception {
        String[] counts = System.getProperty("counts", "0,0,0").split(",");
        boolean writer = Boolean.parseBoolean(System.getProperty("writer", "true"));
        String type = System.getProperty("type", ProfileFragment.TYPE_WRITTEN);
        String profileId = System.getProperty("profile");
        ProfileFragment profile = profileId == null
                ? ProfileFragment.newInstance(Integer.parseInt(counts[0]), Integer.parseInt(counts[1]), Integer.parseInt(counts[2]), writer, type)
                : ProfileFragment.newInstance(profileId, Integer.parseInt(counts[0]), Integer.parseInt(counts[1]), Integer.parseInt(counts[2]), writer, type);
        final Activity activity = host("g".equals(System.getProperty("api")) ? SdkConfig.Api.G : SdkConfig.Api.DEFAULT, profile).get();
        await(() -> !loadingShown(activity));

        final ListView list = profile.getListView();
        for (int pages = 1; pages < Integer.getInteger("pages", 1); pages++) {
            final int rows = list.getAdapter().getCount();
            list.setSelection(rows - 1);
            if (!await(() -> list.getAdapter().getCount() > rows)) {
                break;
            }
        }
        System.out.println("\n== profile, " + System.getProperty("api", "default") + " API");
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            System.out.println(position + ": " + texts(list.getAdapter().getView(position, null, list)));
        }
        if (System.getProperty("open") != null) {
            int position = Integer.getInteger("open");
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            await(() -> TabManager.getCurrentTabType() != Tab.Type.ARTICLE || ((TextView) activity.findViewById(R.id.subject)).length() > 0);
            System.out.println("== tab " + TabManager.getCurrentTabType() + ": " + texts(activity.findViewById(android.R.id.content)));
            if (TabManager.getCurrentTabType() == Tab.Type.ARTICLE) {
                activity.findViewById(R.id.back).performClick();
                await(() -> !loadingShown(activity));
                System.out.println("== back, tab " + TabManager.getCurrentTabType() + ": " + texts(profile.getListView().getChildAt(0)));
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("== requests: " + server().requests);
    }
}
