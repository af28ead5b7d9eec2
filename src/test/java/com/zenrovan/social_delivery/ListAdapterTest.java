/*
 * Tests the list library without any screen. A stub WSDListImplementation counts getData calls and
 * records clicks while WSDBaseAdapter's loading, filtering and default row binding are checked.
 * WSDDate.humanize is checked for its Spanish texts across time-unit boundaries, and Reachability
 * for answering once, on the main looper, as the network state changes.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;
import com.zalnomex.android.net.Reachability;
import com.zalnomex.android.net.ReachabilityResponse;
import com.zalnomex.android.utils.WSDDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The list library's rules (issue 5): loading, filter, default rows and clicks; WSDDate; Reachability. */
public class ListAdapterTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Drawable placeholder = new ColorDrawable(0xFF00FF00);
	/**
	 * loads counts getData calls; clicked holds the item passed to onClick.
	 */
	private int loads;
	private WSDListItem clicked;

	/** A shop list as RecommendedListFragment declares it, rows left to the adapter. */
	private final WSDListImplementation shops = new WSDListImplementation() {
		public int getItemLayout() {
			return R.layout.list_item_shop;
		}

		public List<WSDListField> getFields() {
			// The icon field carries a placeholder drawable, which the test later expects on a row
			// with no icon.
			return Arrays.asList(new WSDListField("icon", R.id.imgThumbnail, placeholder),
					new WSDListField("name", R.id.txtTitle, WSDListField.TYPE.TEXT),
					new WSDListField("rating", R.id.ratingbar, WSDListField.TYPE.RATING));
		}

		public void getData(WSDBaseAdapter adapter) {
			loads++;
		}

		public Context getContext() {
			return context;
		}

		public View getView(int position, View convertView, ViewGroup parent, WSDListItem item) {
			// Returning null leaves the row to the adapter, which builds it from getFields.
			return null;
		}

		public void onClick(WSDListItem item, View view) {
			clicked = item;
		}
	};

	private WSDListItem item(String id, String name, Object rating) {
		// The rating is put separately so that the test can store a number or a string.
		WSDListItem item = new WSDListItem(context, id, Collections.singletonMap("name", name));
		item.put("rating", rating);
		return item;
	}

	@Test
	public void loadsAtOnceOrOnReloadWithProgressOnlyInForeground() {
		View progress = new View(context);
		progress.setVisibility(View.GONE);
		// With false the constructor does not load; backgroundReload loads without showing
		// progress, reload shows it, and setItems hides it again.
		WSDBaseAdapter adapter = new WSDBaseAdapter(shops, progress, false);
		assertEquals(0, loads);
		adapter.backgroundReload();
		assertEquals(1, loads);
		assertEquals(View.GONE, progress.getVisibility());
		adapter.reload();
		assertEquals(2, loads);
		assertEquals(View.VISIBLE, progress.getVisibility());
		adapter.setItems(new ArrayList<WSDListItem>(Collections.singletonList(item("1", "Pizza", 4))));
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(1, adapter.getCount());

		// With true the constructor loads at once, the third load, and shows progress.
		new WSDBaseAdapter(shops, progress, true);
		assertEquals(3, loads);
		assertEquals(View.VISIBLE, progress.getVisibility());
	}

	@Test
	public void filtersOnKeyIgnoringCaseAndEmptyTextRestoresAll() {
		WSDBaseAdapter adapter = new WSDBaseAdapter(shops, null, false);
		adapter.setItems(new ArrayList<WSDListItem>(Arrays.asList(item("1", "Pizza Roma", 4), item("2", "Sushi", 3), item("3", "La Pizzería", 5))));
		// The filter matches inside the text and ignores case, so "PIZZ" finds "Pizza Roma" and
		// "La Pizzería" and keeps their order, putting id 3 at position 1.
		adapter.filter("PIZZ", "name");
		assertEquals(2, adapter.getCount());
		assertEquals("3", ((WSDListItem) adapter.getItem(1)).mId);
		// No item has an address value, so nothing matches.
		adapter.filter("pizz", "address");
		assertEquals(0, adapter.getCount());
		adapter.filter("", "name");
		assertEquals(3, adapter.getCount());
	}

	@Test
	public void defaultRowBindsFieldsAndClickReachesOnClick() {
		WSDBaseAdapter adapter = new WSDBaseAdapter(shops, null, false);
		// The second rating is the string "4", which the rating bar must show as 4.
		adapter.setItems(new ArrayList<WSDListItem>(Arrays.asList(item("1", "Pizza Roma", 3.5), item("2", "Sushi", "4"))));
		FrameLayout parent = new FrameLayout(context);
		View row = adapter.getView(0, null, parent);
		assertEquals("Pizza Roma", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(3.5f, ((RatingBar) row.findViewById(R.id.ratingbar)).getRating(), 0);
		// The item has no icon, so the field's own placeholder instance is shown.
		assertSame(placeholder, ((ImageView) row.findViewById(R.id.imgThumbnail)).getDrawable());

		// The convertView is reused as it is and rebound to the second item.
		View reused = adapter.getView(1, row, parent);
		assertSame(row, reused);
		assertEquals("Sushi", ((TextView) reused.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(4f, ((RatingBar) reused.findViewById(R.id.ratingbar)).getRating(), 0);
		reused.performClick();
		assertEquals("2", clicked.mId);
	}

	@Test
	public void humanizesInSpanishAcrossBoundaries() {
		long s = 1000L, m = 60 * s, h = 60 * m, d = 24 * h;
		// Each offset lies 20 s past a unit boundary, so time spent by the test does not change
		// the text: 80 s reads "hace 1 minuto", 59 min 20 s "hace 59 minutos".
		long[] ago = { 30 * s, m + 20 * s, 59 * m + 20 * s, h + 20 * s, 23 * h + 20 * s, d + 20 * s, 2 * d + 20 * s };
		String[] text = { "hace un momento", "hace 1 minuto", "hace 59 minutos", "hace 1 hora", "hace 23 horas", "hace 1 día", "hace 2 días" };
		for (int i = 0; i < ago.length; i++) {
			assertEquals(text[i], WSDDate.humanize(new Date(System.currentTimeMillis() - ago[i])));
		}
	}

	@Test
	public void reachabilityAnswersOnceOnTheMainLooper() {
		// answers[0] adds 1 for a call on the main looper and 100 for any other, so 1 means one
		// call on the main looper; answers[1] counts unreachable calls.
		final int[] answers = new int[2];
		ReachabilityResponse response = new ReachabilityResponse() {
			/** Like the app's callers (Activities and their inner classes), the response holds a Context. */
			final Context owner = context;

			public void isReachable() {
				answers[0] += Looper.myLooper() == Looper.getMainLooper() ? 1 : 100;
			}

			public void isUnreachable() {
				answers[1]++;
			}
		};
		new Reachability(response);
		// Neither callback runs inside the constructor.
		assertEquals(0, answers[0] + answers[1]);
		idle();
		// Idling twice leaves room for a second answer, which the counts rule out.
		idle();
		assertEquals(1, answers[0]);
		assertEquals(0, answers[1]);

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the next check reports unreachable once, and the reachable count
		// stays at 1.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		new Reachability(response);
		idle();
		assertEquals(1, answers[0]);
		assertEquals(1, answers[1]);
	}
}
