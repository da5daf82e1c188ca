/*
 * Binds each moment in the adapter's list to a freshly inflated row showing a relative creation
 * time, the status text with bold companion names and place, a strip of appreciation thumbnails, a
 * comment count and two images through the shared image loader. Tapping a reaction in a row's
 * slide menu stores the reaction code and moment id in adapter fields and starts a PostAppreciate
 * task. That task runs fetchAppreciate off the main thread, which posts through postAppreciate and
 * reads the reply into listRespond with parsingAdd. On completion the task shows a toast and,
 * unless networkSlow is set, calls the TaskListener, so setTaskListener must be called before any
 * reaction is tapped.
 */
package com.calnevel.hipminet.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevel.hipminet.MomentDetailActivity;
import com.calnevel.hipminet.R;
import com.calnevel.hipminet.object.MomentDetailObject;
import com.calnevel.hipminet.object.MomentObject;
import com.calnevel.hipminet.object.UserObject;
import com.calnevel.hipminet.parse.ParseUser;
import com.calnevel.hipminet.util.Credential;
import com.calnevel.hipminet.util.GetInputStream;
import com.calnevel.hipminet.util.GetStringFromInputStream;
import com.calnevel.hipminet.util.TwoWayView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * listMomentObject is the same list reference handed to the superclass, so getView reads each row
 * straight from it by position.
 */
public class ListAdapterMomentTimeline extends ArrayAdapter<MomentObject> {
	/**
	 * These three lists are reassigned to the current row's lists on every getView call, so
	 * between calls they hold whichever row was bound last.
	 */
	private ArrayList<MomentDetailObject> listDetailMomentObject;
	private ArrayList<MomentDetailObject> listFriendObject;
	private ArrayList<MomentDetailObject> listPlace;
	private ArrayList<String> listFriend;
	/**
	 * Replaced by parsingAdd on each reply that is read, and read by onPostExecute on the main
	 * thread.
	 */
	private ArrayList<UserObject> listRespond;
	private ArrayList<MomentObject> listMomentObject;
	DisplayImageOptions options;
	DisplayImageOptions options2;
	/**
	 * Holds the bound row's own reaction code; "0" to "4" select the icon shown on both menu
	 * buttons.
	 */
	private String appreaciate_status;
	private TaskListener taskListener;
	/**
	 * Written by fetchAppreciate on the background thread and read in onPostExecute after that
	 * thread finishes.
	 */
	public boolean networkSlow;
	Context mContext;
	/**
	 * All four constants are in milliseconds; the largest, DAY_MILLIS, is 86,400,000 and fits in
	 * an int.
	 */
	private static final int SECOND_MILLIS = 1000;
	private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
	private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
	private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
	/**
	 * Scratch values for the row being bound; they are overwritten on every getView call.
	 */
	private String timestamp, dateText2;
	/**
	 * statusid and momentID are set by the reaction listeners and sent as form fields by
	 * postAppreciate.
	 */
	protected String statusid, userID, momentID;
	ImageLoader imageloader;
	/**
	 * Screen width in pixels, appended to each photo URL as the "&w=" parameter.
	 */
	private int w;
	/**
	 * Read once from Credential at construction and sent with every appreciation request.
	 */
	private String token, session, uid;

	public ListAdapterMomentTimeline(Context context, int textViewResourceId,
			ArrayList<MomentObject> objects, ImageLoader imageloader,
			DisplayImageOptions options, DisplayImageOptions options2) {
		super(context, textViewResourceId, objects);
		mContext = context;
		listMomentObject = objects;
		this.imageloader = imageloader;
		this.options = options;
		this.options2 = options2;

		// The context must be an Activity, or the cast throws ClassCastException before any field
		// below is set.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		w = displaymetrics.widthPixels;
		listDetailMomentObject = new ArrayList<MomentDetailObject>();
		listFriendObject = new ArrayList<MomentDetailObject>();
		listRespond = new ArrayList<UserObject>();

		token = Credential.getCredentialData(mContext, "access_token");
		session = Credential.getCredentialData(mContext, "session_data");
		uid = Credential.getCredentialData(mContext, "user_id_data");
	}
	
	/**
	 * Must be set before a reaction succeeds, because onPostExecute calls doRefresh on the
	 * listener directly.
	 */
	public void setTaskListener(TaskListener listener) {
		this.taskListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listadapter_moment_layout,
				null);
		// The holder is final so the anonymous listeners below can capture it and toggle this
		// row's own menus.
		final ViewHolder holder = new ViewHolder();
		holder.areaImage = (RelativeLayout) rowView
				.findViewById(R.id.areaimage);
		holder.areaUser = (RelativeLayout) rowView.findViewById(R.id.areauser);
		holder.areaAppreciation = (RelativeLayout) rowView
				.findViewById(R.id.areaappreciation);
		holder.areall = (RelativeLayout) rowView.findViewById(R.id.areaall);
		holder.avatarUser = (ImageView) rowView.findViewById(R.id.avatar);
		holder.imageMoment = (ImageView) rowView.findViewById(R.id.imagemoment);
		holder.nameUser = (TextView) rowView.findViewById(R.id.nameuser);
		holder.statusUser = (TextView) rowView.findViewById(R.id.statususer);
		holder.sidemenu = (ImageView) rowView.findViewById(R.id.sidemenu);
		holder.sidemenu2 = (ImageView) rowView.findViewById(R.id.sidemenu2);
		holder.createdTime = (TextView) rowView.findViewById(R.id.hour);
		holder.commentCount = (TextView) rowView.findViewById(R.id.comment);
		holder.lvimage = (TwoWayView) rowView.findViewById(R.id.lvItems);
		holder.slideemot = (LinearLayout) rowView.findViewById(R.id.slidemenu);
		holder.slideemot2 = (LinearLayout) rowView
				.findViewById(R.id.slidemenu2);
		holder.activity_love = (ImageView) rowView.findViewById(R.id.love);
		holder.activity_love2 = (ImageView) rowView.findViewById(R.id.love2);
		holder.activity_sad = (ImageView) rowView.findViewById(R.id.sad);
		holder.activity_sad2 = (ImageView) rowView.findViewById(R.id.sad2);
		holder.activity_shock = (ImageView) rowView.findViewById(R.id.shock);
		holder.activity_shock2 = (ImageView) rowView.findViewById(R.id.shock2);
		holder.activity_smile = (ImageView) rowView.findViewById(R.id.smile);
		holder.activity_smile2 = (ImageView) rowView.findViewById(R.id.smile2);

		timestamp = listMomentObject.get(position).getCreated();

		appreaciate_status = listMomentObject.get(position)
				.getMy_appreciation_status();
		// A code outside "0" to "4" leaves both menu buttons with the background the layout gives
		// them.
		if (appreaciate_status.equals("0")) {
			holder.sidemenu.setBackgroundResource(R.drawable.iconemot);
			holder.sidemenu2.setBackgroundResource(R.drawable.iconemot);
		} else if (appreaciate_status.equals("1")) {
			holder.sidemenu.setBackgroundResource(R.drawable.activity_love);
			holder.sidemenu2.setBackgroundResource(R.drawable.activity_love);
		} else if (appreaciate_status.equals("2")) {
			holder.sidemenu.setBackgroundResource(R.drawable.activity_sad);
			holder.sidemenu2.setBackgroundResource(R.drawable.activity_sad);
		} else if (appreaciate_status.equals("3")) {
			holder.sidemenu.setBackgroundResource(R.drawable.activity_shock);
			holder.sidemenu2.setBackgroundResource(R.drawable.activity_shock);
		} else if (appreaciate_status.equals("4")) {
			holder.sidemenu.setBackgroundResource(R.drawable.activity_smile);
			holder.sidemenu2.setBackgroundResource(R.drawable.activity_smile);
		}

		// A non-numeric creation value makes parseLong throw NumberFormatException and the row is
		// not built.
		long unixSeconds = Long.parseLong(timestamp);
		// Timestamps given in seconds are converted to milliseconds
		if (unixSeconds < 1000000000000L) {
			// Example: 1,400,000,000 is below 10^12, so it becomes 1,400,000,000,000 ms; a value
			// at or above 10^12 is kept as milliseconds.
			unixSeconds = unixSeconds * SECOND_MILLIS;
		}

		long now = System.currentTimeMillis();

		// A creation time ahead of this clock (the server's runs ahead) reads "just now", and one
		// at or before the epoch (none given) shows no date; either way the row is drawn.
		// Buckets are checked smallest first, so each branch only sees diffs at least as large as
		// the previous bound. Example: a diff of 75 minutes is past 50 minutes but under 90, so it
		// shows "an hour ago"; 3 hours shows "3 hours ago" by integer division.
		final long diff = Math.max(now - unixSeconds, 0);
		if (unixSeconds <= 0) {
			dateText2 = "";
		} else if (diff < MINUTE_MILLIS) {
			dateText2 = "just now";
		} else if (diff < 2 * MINUTE_MILLIS) {
			dateText2 = "a minute ago";
		} else if (diff < 50 * MINUTE_MILLIS) {
			dateText2 = diff / MINUTE_MILLIS + " minutes ago";
		} else if (diff < 90 * MINUTE_MILLIS) {
			dateText2 = "an hour ago";
		} else if (diff < 24 * HOUR_MILLIS) {
			dateText2 = diff / HOUR_MILLIS + " hours ago";
		} else if (diff < 48 * HOUR_MILLIS) {
			dateText2 = "yesterday";
		} else {
			// Example: 49 hours is past the 48-hour bound, and 49 / 24 by integer division gives
			// "2 days ago".
			dateText2 = diff / DAY_MILLIS + " days ago";
		}

		// A moment with an empty photo hides the image area and shows the second menu button
		// instead; with a photo the reverse holds.
		if (listMomentObject.get(position).getPhoto().equals("")) {
			holder.areaImage.setVisibility(View.GONE);
			holder.sidemenu2.setVisibility(View.VISIBLE);
		} else {
			holder.areaImage.setVisibility(View.VISIBLE);
			holder.sidemenu2.setVisibility(View.GONE);
		}

		// The row's appreciation, companion and place lists are loaded into adapter fields that
		// are only meaningful during this call.
		listDetailMomentObject = listMomentObject.get(position)
				.getListappreciation();
		listFriendObject = listMomentObject.get(position).getListimwith();
		listPlace = new ArrayList<MomentDetailObject>();
		listPlace = listMomentObject.get(position).getListimat();

		// With no appreciations the thumbnail strip is hidden; otherwise a new inner adapter is
		// built for this row on each bind.
		if (listDetailMomentObject.size() == 0) {
			holder.areaAppreciation.setVisibility(View.GONE);
		} else {
			holder.areaAppreciation.setVisibility(View.VISIBLE);
			listDetailMomentObject = listMomentObject.get(position)
					.getListappreciation();
			ListAdapterImageAppreciate aItems = new ListAdapterImageAppreciate(
					mContext, R.layout.adapter_imagemini, listDetailMomentObject, imageloader, options2, options);
			holder.lvimage.setAdapter(aItems);
			aItems.notifyDataSetChanged();
		}

		if (listFriendObject.size() == 0) {
			holder.statusUser.setText(listMomentObject.get(position).getBody());
		} else {
			// Companion names are joined with ", ", so two names A and B read "A, B", all of it in
			// bold.
			listFriend = new ArrayList<String>();
			for (int i = 0; i < listFriendObject.size(); i++) {
				listFriend.add(listFriendObject.get(i).getFullname());
			}

			String joined = TextUtils.join(", ", listFriend);

			SpannableString friend = new SpannableString(joined);
			friend.setSpan(new StyleSpan(Typeface.BOLD), 0, friend.length(), 0);

			// The finished text reads as body, " - with ", the bold names, then " at " and a bold
			// place when one exists, for example "Lunch - with A, B at Cafe".
			String text = listMomentObject.get(position).getBody()
					+ " - with ";
			holder.statusUser.setText(text);
			holder.statusUser.append(friend);
		}
		if(listPlace.size()!=0){
			// Only the first place in the list is shown; any others are ignored.
			String place = listPlace.get(0).getName_place();
			SpannableString placeat = new SpannableString(place);
			placeat.setSpan(new StyleSpan(Typeface.BOLD), 0, placeat.length(), 0);
			holder.statusUser.append(" at ");
			holder.statusUser.append(placeat);
		}
		holder.nameUser.setText(listMomentObject.get(position).getFullname());
		holder.createdTime.setText(dateText2);
		// The count always has the suffix " comment", so three comments read "3 comment".
		holder.commentCount.setText(listMomentObject.get(position)
				.getListcomment().size() + " comment");
		// The width is appended as "&w=" plus the width, for example "&w=1080" on a 1080-pixel
		// screen, so the photo string is expected to carry a query already.
		imageloader.displayImage(
				listMomentObject.get(position).getPhoto() + "&w=" + w,
				holder.imageMoment, options);
		imageloader.displayImage(listMomentObject.get(position).getImages(),
				holder.avatarUser, options2);

		// Each row's menu opens or closes by its own visibility, so a menu left open in one row
		// does not change what a tap does in another.
		holder.sidemenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.slideemot.getVisibility() != View.VISIBLE) {
					holder.slideemot.setVisibility(View.VISIBLE);
				} else {
					holder.slideemot.setVisibility(View.GONE);
				}
			}
		});

		holder.sidemenu2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.slideemot2.getVisibility() != View.VISIBLE) {
					holder.slideemot2.setVisibility(View.VISIBLE);
				} else {
					holder.slideemot2.setVisibility(View.GONE);
				}
			}
		});

		// The four buttons in slideemot and the four in slideemot2 post the codes 1 to 4, the same
		// codes the icon mapping above uses for love, sad, shock and smile.
		holder.activity_love.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reaction fields are adapter-wide, not per-row; they are set just before the
				// task starts and read by postAppreciate on the background thread, so a second
				// tap before the request is sent can change what the first one posts.
				statusid = "1";
				userID = listMomentObject.get(position).getUser_id();
				momentID = listMomentObject.get(position).getMoment_id();
				holder.slideemot.setVisibility(View.GONE);
				new PostAppreciate().execute();
			}
		});

		// Same as the love button above, but closes the second menu, the one shown when the moment
		// has no photo.
		holder.activity_love2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				statusid = "1";
				userID = listMomentObject.get(position).getUser_id();
				momentID = listMomentObject.get(position).getMoment_id();
				holder.slideemot2.setVisibility(View.GONE);
				new PostAppreciate().execute();
			}
		});

		holder.activity_sad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				statusid = "2";
				userID = listMomentObject.get(position).getUser_id();
				momentID = listMomentObject.get(position).getMoment_id();
				holder.slideemot.setVisibility(View.GONE);
				new PostAppreciate().execute();
			}
		});

		holder.activity_sad2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				statusid = "2";
				userID = listMomentObject.get(position).getUser_id();
				momentID = listMomentObject.get(position).getMoment_id();
				holder.slideemot2.setVisibility(View.GONE);
				new PostAppreciate().execute();
			}
		});

		holder.activity_shock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				statusid = "3";
				userID = listMomentObject.get(position).getUser_id();
				momentID = listMomentObject.get(position).getMoment_id();
				holder.slideemot.setVisibility(View.GONE);
				new PostAppreciate().execute();
			}
		});

		holder.activity_shock2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				statusid = "3";
				userID = listMomentObject.get(position).getUser_id();
				momentID = listMomentObject.get(position).getMoment_id();
				holder.slideemot2.setVisibility(View.GONE);
				new PostAppreciate().execute();
			}
		});

		holder.activity_smile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				statusid = "4";
				userID = listMomentObject.get(position).getUser_id();
				momentID = listMomentObject.get(position).getMoment_id();
				holder.slideemot.setVisibility(View.GONE);
				new PostAppreciate().execute();
			}
		});

		holder.activity_smile2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				statusid = "4";
				userID = listMomentObject.get(position).getUser_id();
				momentID = listMomentObject.get(position).getMoment_id();
				holder.slideemot2.setVisibility(View.GONE);
				new PostAppreciate().execute();
			}
		});

		// Opens the detail screen with this row's data, passing the relative time text as
		// displayed rather than the raw timestamp.
		holder.areall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MomentDetailActivity.show(
						mContext,
						listMomentObject.get(position).getListcomment(),
						listMomentObject.get(position).getFullname(),
						listMomentObject.get(position).getBody(),
						listMomentObject.get(position).getListappreciation(),
						listMomentObject.get(position).getMoment_id(),
						listMomentObject.get(position).getPhoto(),
						listMomentObject.get(position).getImages(),
						holder.createdTime.getText().toString(),
						listMomentObject.get(position).getUser_id(),
						listMomentObject.get(position)
								.getMy_appreciation_status(),
						listMomentObject.get(position).getListimwith(),
						listMomentObject.get(position).getListimat());
			}
		});

		return rowView;
	}

	/**
	 * Called on the main thread after a reaction post whose reply was read without error.
	 */
	public interface TaskListener {
		public void doRefresh();
	}

	/**
	 * Each tap creates a new task; doInBackground runs off the main thread and onPostExecute runs
	 * on it afterwards.
	 */
	public class PostAppreciate extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			fetchAppreciate();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// networkSlow is set by fetchAppreciate, also when the reply cannot be read or parsed.
			if (networkSlow) {
				Toast.makeText(mContext, "You have network problem. Check Your network setting",
						Toast.LENGTH_SHORT).show();
			} else {
				// An empty response list shows no message, but the refresh still runs.
				if (listRespond.size() != 0) {
					Toast.makeText(mContext, listRespond.get(0).getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				taskListener.doRefresh();
			}
	 	 }

	}
	
	/**
	 * A new holder is built on each getView call and is not stored on the row view.
	 */
	public class ViewHolder {
		public TextView nameUser, statusUser, commentCount, createdTime;
		public ImageView avatarUser, imageMoment, sidemenu, sidemenu2,
				activity_love, activity_sad, activity_shock, activity_smile,
				activity_love2, activity_sad2, activity_shock2, activity_smile2;
		public RelativeLayout areaImage, areaUser, areaAppreciation, areall;
		public LinearLayout slideemot, slideemot2;
		public TwoWayView lvimage;
	}

	
	/**
	 * A null stream from the request, or a reply that cannot be read or parsed, is treated as a
	 * network failure.
	 */
	public void fetchAppreciate() {
		// The flag is cleared only once a stream arrives, before parsing; a parse or read failure
		// then sets it back.
		try {

			InputStream is = postAppreciate("https://moments-cms.example/rest/moments/add_moment_appreciation.json");

			if (is == null) {
				networkSlow = true;
			} else {
				networkSlow = false;
				this.parsingAdd(is);
			}

		} catch (IllegalStateException e) {
			// An IllegalStateException leaves networkSlow as it already was, so onPostExecute
			// follows that earlier state.
			e.printStackTrace();
		} catch (IOException e) {
			networkSlow = true;
			e.printStackTrace();
		} catch (JSONException e) {
			networkSlow = true;
			e.printStackTrace();
		}
	}

	private InputStream postAppreciate(String uri) {
		// The three form fields are the moment id, the logged-in user id from the stored
		// credentials and the reaction code, all read from adapter fields at send time.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("moment_id", momentID));
		nameValuePairs.add(new BasicNameValuePair("user_id", uid));
		nameValuePairs.add(new BasicNameValuePair("status", statusid));

		GetInputStream getIS = new GetInputStream(mContext);

		// A null stream from this call is what fetchAppreciate treats as a network failure.
		return getIS.postInputStream2(uri, token, session, nameValuePairs);
	}

	private void parsingAdd(InputStream is) throws JSONException, IOException {

		// The list is reset before reading, so a read or parse failure leaves it empty rather than
		// holding an older reply.
		listRespond = new ArrayList<UserObject>();
		String insStr = GetStringFromInputStream.parsingInputStreamToString(is);
		// The full reply text is logged at error level under the tag "ins" on every request.
		Log.e("ins", "ins" + insStr);
		// A bare "[]" reply leaves the response list empty, so no older message is shown again.
		if (!insStr.equals("[]")) {
			ParseUser pU = new ParseUser();
			listRespond = pU.getArrayListRespondObject(insStr);
		}
	}
}
