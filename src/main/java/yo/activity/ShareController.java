/*
 * Drives the share flow for the main fragment: share() offers a chooser for photo landscapes or
 * goes straight to a weather share. A weather share builds the message text, shows a cancelable
 * progress dialog and posts a capture task to the GL thread, and ScreenshotSaveTask then saves and
 * sends the image on the main thread. Landscape shares send either the local file or, for
 * downloadable ones, a zip built by LandscapeArchiveTask. The sharing and cancelled flags
 * coordinate these steps, and finishSharing closes the dialog and lets share() run again.
 */
package yo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.MainThread;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.runtime.App;
import app.runtime.AppLog;
import app.bitmap.BitmapUtils;
import app.display.Stage;
import app.locale.DateSymbols;
import app.locale.RsLocale;
import app.units.UnitManager;
import app.debug.DebugScreenHolder;
import rs.lib.time.Moment;
import rs.lib.time.TimeRange;
import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;
import yo.host.startup.AppConfig;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.SkyDescription;
import yo.lib.model.yodata.YoNumber;
import yo.lib.yogl.stage.landscape.LandscapeInfo;

public class ShareController {
	MainFragment host;
	private AlertDialog progressDialog;
	/**
	 * True from startShare until finishSharing, and share() refuses to start while it is set.
	 */
	private boolean sharing;
	/**
	 * Set by the dialog's cancel listener and reset by startShare. The capture and save steps poll
	 * it.
	 */
	boolean cancelled;
	/**
	 * text and subject feed the screenshot share in shareImageUri: startShare fills text and
	 * buildShareText fills subject.
	 */
	private String text;
	private String subject;
	private DialogInterface.OnCancelListener cancelListener = new ShareCancelListener(this);

	public ShareController(MainFragment fragment) {
		this.host = fragment;
	}

	/**
	 * Captures on the calling thread and hands the bitmap, which is null when cancelled, to the
	 * main thread for saving.
	 */
	final void shareScreenshot() {
		Bitmap bitmap = this.captureBitmap();
		App.getInstance().mainThreadController.post(new ScreenshotSaveTask(this, bitmap));
	}

	private void showProgressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getMainActivity());
		builder.setMessage(RsLocale.translate("Please wait..."))
				.setCancelable(true).setTitle("YoWindow");
		// Cancelling the dialog only sets cancelled, and the pending capture or save notices it at
		// its next check.
		builder.setOnCancelListener(this.cancelListener);
		this.progressDialog = builder.create();
		this.progressDialog.show();
	}

	private void showShareChooser() {
		final CharSequence[] items = new CharSequence[]{
				RsLocale.translate("Weather") + " / " + RsLocale.translate("Full Screen"),
				RsLocale.translate("Landscape file")
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this.host.getActivity());
		builder.setTitle(RsLocale.translate("Share"));
		// The click listener receives the selected item's index, so the order of items defines its
		// meaning.
		builder.setItems(items, new ShareChooserClickListener(this));
		builder.show();
	}

	private Bitmap captureBitmap() {

		DebugScreenHolder screenHolder = this.host.getGlController().getStageHolder();
		// Renders a frame before reading pixels. cancelled is checked after each slow step so that
		// a cancel skips the rest.
		screenHolder.getStage().onDrawFrame(null);
		if (this.cancelled) {
			return null;
		} else {
			Stage stage = screenHolder.getContainer();
			Bitmap bitmap = BitmapUtils.readScreenBitmap(0, 0, stage.getWidth(), stage.getHeight());
			if (this.cancelled) {
				return null;
			} else {
				// no alpha when sharing
				bitmap.setHasAlpha(false);
				return bitmap;
			}
		}
	}

	@MainThread
	final void shareLandscape() {
		GeneralUtils.assertMainThread();
		LandscapeInfo info = this.host.getGlController().getStageHolder().debugView.yoStage.getLandscape().info;
		// Only photo ("picture") landscapes can be shared as files, and the method returns
		// silently for any other type.
		if (!GeneralUtils.equalsNullSafe(info.getManifest().getType(), "picture")) {
			return;
		}

		// Remote landscapes, whose ids start with "http", are zipped first behind the progress
		// dialog. Local ones share their file directly.
		if (info.getId().startsWith("http")) {
			this.showProgressDialog();
			this.shareDownloadableLandscape(info);
		} else {
			String localPath = info.getLocalPath();
			File file = new File(localPath);
			String name = info.getManifest().getName();
			if (name != null && name.startsWith("landscape_")) {
				name = null;
			}

			String title = RsLocale.translate("YoWindow Weather") + " | " + RsLocale.translate("Landscape");
			String subject = title;
			if (name != null) {
				subject = title + " | " + name;
			}

			this.shareLandscapeFile(subject, file);
		}
	}

	@MainThread
	final void shareWeather() {

		String text = this.buildShareText();
		this.startShare(text);

	}

	/**
	 * cancelled is left untouched here, and startShare resets it for the next share.
	 */
	void finishSharing(boolean restoreGlThread) {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}

		this.progressDialog = null;
		this.sharing = false;
	}

	private String buildShareText() {
		MomentModel model = this.host.getLocationHolder().getMomentModel();
		Moment moment = model.moment;
		Location location = model.location;
		String title = location.getInfo().formatTitle();
		this.subject = RsLocale.translate("YoWindow Weather") + ": " + title;
		String text = title;
		// A live moment uses the bare title. Otherwise today and tomorrow get forecast phrasing,
		// dates inside the forecast range get weekday and date, and other dates give "title,
		// date".
		if (!moment.isLive()) {
			if (moment.isToday()) {
				text = RsLocale.format("Today in {0} (forecast)", title);
			} else if (moment.isTomorrow()) {
				text = RsLocale.format("Tomorrow in {0} (forecast)", title);
			} else {
				long localTime = moment.getLocalTimeMs();
				long gmtTime = moment.getGmt();
				String date = (String) DateSymbols.getLongMonths().get(TimeUtil.getMonth(localTime)) + " " + TimeUtil.getDayOfMonth(localTime);
				TimeRange forecastRange = location.weather.forecast.getTimeRangeGmt();
				boolean inForecast;
				if (forecastRange != null && forecastRange.contains(gmtTime)) {
					inForecast = true;
				} else {
					inForecast = false;
				}

				if (inForecast) {
					// The day-of-week value is shifted down by one to index the weekday list.
					String weekday = (String) DateSymbols.getLongWeekdays().get(TimeUtil.getDayOfWeek(localTime) - 1);
					text = RsLocale.format("Weather forecast for {0} in {1}", weekday + " (" + date + ")", title);
				} else {
					text = title + ", " + date;
				}
			}
		}

		MomentWeather weather = model.weather;
		// With both temperature and sky provided the weather line reads "<temp>, <sky>". With only
		// the sky provided, it starts with ", ".
		if (weather.have) {
			String temperatureText = "";
			YoNumber temperature = weather.temperature;
			if (temperature.isProvided()) {
				temperatureText = "" + UnitManager.getInstance().formatValue("temperature", temperature.getValue(), true);
			}

			SkyDescription description = weather.sky.description;
			String weatherText = temperatureText;
			if (description.isProvided()) {
				weatherText = temperatureText + ", " + RsLocale.translate(description.getValue());
			}

			text = text + "\n" + weatherText;
		}

		// Every message ends with a hashtag and the website, for example "Paris\n<temp>, <sky>,
		// #YoWindow Weather <site>".
		return text + ", #" + RsLocale.translate("YoWindow Weather") + " " + AppConfig.getWebsiteUrl();
	}

	private MainActivity getMainActivity() {
		return this.host.getMainActivity();
	}

	@MainThread
	public void share() {

		// Calling from any other thread throws rather than just logging.
		if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}

		// Only startShare sets sharing, so this guard blocks repeats of weather shares, while
		// landscape shares never set it.
		if (this.sharing) {
			AppLog.assertFail("Share requested while sharing, skipped");
			return;
		}

		LandscapeInfo info = this.host.getGlController().getStageHolder().debugView.yoStage.getLandscape().info;
		info.getLocalPath();
		if (GeneralUtils.equalsNullSafe(info.getManifest().getType(), "picture")) {
			this.showShareChooser();
		} else {
			this.shareWeather();
		}

	}

	/**
	 * Unlike finishSharing, this leaves sharing unchanged.
	 */
	public void hideDialog() {
		if (this.progressDialog != null) {
			this.progressDialog.hide();
			this.progressDialog = null;
		}
	}

	public void release() {
	}

	@MainThread
	public void startShare(String text) {
		this.text = text;
		this.sharing = true;
		// cancelled is cleared before the dialog appears, so a cancel from an earlier share cannot
		// abort this one.
		this.cancelled = false;
		this.showProgressDialog();
		// Capture is posted to the GL thread, and ScreenshotCaptureTask continues the flow from
		// there.
		this.host.getGlController().glThread.post(new ScreenshotCaptureTask(this));
	}

	private void shareDownloadableLandscape(LandscapeInfo info) {
		AppLog.debug("shareDownloadableLandscape: sharing " + info.getId());
		LandscapeArchiveTask task = new LandscapeArchiveTask(this, info);
		// The listener is attached before start so the finish signal cannot be missed.
		task.onFinishSignal.add(new LandscapeShareListener(this, task, info));
		task.start();
	}

	@MainThread
	final void shareLandscapeFile(String subject, File landscapeFile) {
		AppLog.debug("shareLandscapeFile: " + landscapeFile.getAbsolutePath());
		GeneralUtils.assertMainThread();
		// The plain and HTML texts carry the same download notice for apps that read either extra.
		String text = RsLocale.translate("YoWindow Weather app required to open the landscape.") + "\n" + RsLocale.translate("Download YoWindow MomentWeather") + " https://download.example/app\n";
		String htmlText = RsLocale.translate("YoWindow Weather app required to open the landscape.") + "\n<br/><a href=\"https://download.example/app\">Download YoWindow MomentWeather</a>\n<br/>";
		String chooserTitle = RsLocale.translate("Share");
		Intent intent = new Intent();
		intent.setAction("android.intent.action.SEND");
		intent.putExtra("android.intent.extra.SUBJECT", subject);
		Uri uri;
		// Follows the same URI rule as screenshots, returning early with an error toast when the
		// file is outside the provider paths.
		if (Build.VERSION.SDK_INT < 24) {
			uri = Uri.fromFile(landscapeFile);
		} else {
			try {
				uri = FileProvider.getUriForFile(this.host.getContext(), "yo.app.fileprovider", landscapeFile);
			} catch (IllegalArgumentException e) {
				Toast.makeText(this.host.getActivity(), RsLocale.translate("Error"), Toast.LENGTH_SHORT).show();
				AppLog.logAnalyticsAssert("Unable to share landscape", String.format("file=%s,exists=%b,isFile=%b", landscapeFile.getAbsolutePath(), landscapeFile.exists(), landscapeFile.isFile()));
				return;
			}
		}

		intent.putExtra("android.intent.extra.STREAM", uri);
		intent.putExtra("android.intent.extra.TEXT", text);
		intent.putExtra("android.intent.extra.HTML_TEXT", htmlText);
		// A custom MIME type marks the payload as a landscape file rather than an image.
		intent.setType("application/yowindow");
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 11 is also used by shareImageUri.
		this.host.getActivity().startActivityForResult(Intent.createChooser(intent, chooserTitle), 11);
	}

	void shareImageUri(Uri imageUri) {
		Intent sendIntent = new Intent("android.intent.action.SEND");
		sendIntent.setType("image/jpeg");
		sendIntent.putExtra("android.intent.extra.SUBJECT", this.subject);
		sendIntent.putExtra("android.intent.extra.STREAM", imageUri);
		sendIntent.putExtra("android.intent.extra.TEXT", this.text);
		List<Intent> targetedShareIntents = new ArrayList<>();
		Intent chooserIntent = Intent.createChooser(sendIntent, RsLocale.translate("Share"));
		// The initial-intents list is empty, so the chooser shows only its default targets.
		chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", targetedShareIntents.toArray(new Parcelable[0]));
		// The GL thread is paused before the chooser opens.
		this.host.pauseGlThread();
		this.host.startActivityForResult(chooserIntent, 11);
	}

	/**
	 * Writes bm to path. IOExceptions reach the caller, which ScreenshotSaveTask logs.
	 */
	protected void saveBitmap(Bitmap bm, Bitmap.CompressFormat format, int quality, String path) throws IOException {
		FileOutputStream stream = new FileOutputStream(path);
		bm.compress(format, quality, stream);
		stream.flush();
		stream.close();
	}
}
