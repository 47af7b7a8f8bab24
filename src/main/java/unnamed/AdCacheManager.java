/*
 * Keeps a cache of downloaded ads in MIDP record stores and serves them one at a time. A
 * table-of-contents store "AdCacheTOC" holds record 1 (one byte per cached ad store id), record 2
 * (ids for the "en" placement), record 3 (tracking text), record 4 (last save time in millis) and
 * record 5 (wait interval in hours). loadAd takes the newest id from record 1, rebuilds that ad
 * from its "AdCache" store, deletes the store, and starts a download thread when at most one ad is
 * left and the interval has passed, or when there is no TOC. run fetches ad XML with the stored
 * tracking text, clears the whole cache and parses the XML with this object as listener. The
 * listener calls rebuild each html element as text, store it with its images in a fresh store, and
 * write the id lists in onFinish.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class AdCacheManager implements PageListener, Runnable {
	/**
	 * Shared by loadAd and the download thread; it is only started when set and not alive, and run
	 * sets it back to null so a later loadAd can create a new one.
	 */
	public static Thread downloadThread = null;

	/**
	 * Taken from an Ad element and kept for later Ad elements that lack trans_id; injected as an
	 * attribute into each html tag.
	 */
	private String transId = null;
	/**
	 * Maps an image src to {store name, record id} of the first record holding those bytes, so an
	 * image shared by several ads is downloaded once per parse.
	 */
	private Hashtable recordMap = null;
	/**
	 * Raw interval text from the Ads element; parsed to a number of hours in onFinish.
	 */
	private String interval = null;
	private String gameId;
	private String deviceInfo;

	/**
	 * Decodes standard base64 text into bytes; any decoding failure surfaces as an unchecked
	 * exception, which onLoad catches.
	 */
	private static byte[] decodeBase64(String encoded) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			decodeBase64ToStream(encoded, out);
		} catch (IOException x) {
			throw new RuntimeException();
		}
		return out.toByteArray();
	}

	/**
	 * Reads four characters at a time into a 24-bit value and writes up to three bytes. For
	 * "TWE=": 19<<18 + 22<<12 + 4<<6 = 0x4D6100, so 0x4D and 0x61 are written and the '=' in the
	 * fourth place ends decoding.
	 */
	private static void decodeBase64ToStream(String encoded, OutputStream out) throws IOException {
		int i = 0;
		int len = encoded.length();
		while (true) {
			// skip whitespace between groups
			while (i < len) {
				char c = encoded.charAt(i);
				if (c != ' ' && c != '\n' && c != '\t' && c != '\r' && c != '\f') {
					break;
				}
				i++;
			}
			// Whitespace is only skipped between groups, so the input may end after trailing
			// whitespace.
			if (i == len) {
				return;
			}
			// A group shorter than four characters at the end makes charAt throw, as does an
			// unknown character in decodeBase64Digit.
			int value = (decodeBase64Digit(encoded.charAt(i)) << 18) + (decodeBase64Digit(encoded.charAt(i + 1)) << 12)
					+ (decodeBase64Digit(encoded.charAt(i + 2)) << 6) + decodeBase64Digit(encoded.charAt(i + 3));
			out.write(0xFF & (value >> 16));
			// Padding in the third place means only one byte was encoded; decoding stops at the
			// first padded group.
			if (encoded.charAt(i + 2) == '=') {
				return;
			}
			out.write(0xFF & (value >> 8));
			if (encoded.charAt(i + 3) == '=') {
				return;
			}
			out.write(0xFF & value);
			i += 4;
		}
	}

	/**
	 * Maps one base64 character to its 6-bit value; '=' counts as 0 so padded groups can still be
	 * combined arithmetically.
	 */
	private static int decodeBase64Digit(char c) {
		if (c >= 'A' && c <= 'Z') {
			return c - 'A';
		} else if (c >= 'a' && c <= 'z') {
			return 26 + c - 'a';
		} else if (c >= '0' && c <= '9') {
			return 52 + c - '0';
		} else if (c == '=') {
			return 0;
		} else if (c == '+') {
			return 62;
		} else if (c == '/') {
			return 63;
		} else {
			throw new RuntimeException("unexpected code: " + c);
		}
	}

	/**
	 * Writes an opening tag with each attribute as key="value"; attribute order follows Hashtable
	 * enumeration and values are appended as they are.
	 */
	private static void appendTag(StringBuffer buffer, String name, Hashtable param) {
		buffer.append('<').append(name);
		for (Enumeration e = param.keys(); e.hasMoreElements(); ) {
			Object key = e.nextElement();
			Object val = param.get(key);
			buffer.append(' ').append(key).append("=\"").append(val).append('"');
		}
		buffer.append('>');
	}

	/**
	 * Instances are only created by loadAd, with null game and device values, so run adds neither
	 * to the query.
	 */
	private AdCacheManager(GameCanvas2 view, String gameCode, String devInfo) {
		this.view = view;
		this.gameId = gameCode;
		this.deviceInfo = devInfo;
	}

	/**
	 * Deletes every store listed in TOC records 1 and 2, then the TOC itself, then sweeps
	 * "AdCache" names upward from -128 until one is missing. Returns the tracking text read before
	 * the TOC was deleted, or null.
	 */
	private static String clearAdCache() {
		RecordStore toc = null;
		String trackingData = null;
		try {
			toc = RecordStore.openRecordStore("AdCacheTOC", false);
			try {
				deleteStores(toc.getRecord(1));
			} catch (RecordStoreException x) {
			}
			try {
				deleteStores(toc.getRecord(2));
			} catch (RecordStoreException x) {
			}
			try {
				byte[] trackingBytes = toc.getRecord(3);
				trackingData = new String(trackingBytes);
			} catch (Exception x) {
			}
		} catch (RecordStoreFullException x) {
		} catch (RecordStoreNotFoundException x) {
		} catch (RecordStoreException x) {
		} finally {
			closeStore(toc);
		}
		try {
			RecordStore.deleteRecordStore("AdCacheTOC");
		} catch (RecordStoreNotFoundException x) {
		} catch (RecordStoreException x) {
		}
		// Store ids are handed out from -128 upward, so the first missing name ends the sweep.
		for (byte i = Byte.MIN_VALUE; i <= Byte.MAX_VALUE; i++) {
			try {
				RecordStore.deleteRecordStore("AdCache" + i);
			} catch (RecordStoreNotFoundException x) {
				break;
			} catch (RecordStoreException x) {
			}
		}
		return trackingData;
	}

	/**
	 * Returns the lowest id from -128 whose store does not exist; the id fits one byte, matching
	 * how TOC records 1 and 2 store ids.
	 */
	private static byte nextFreeStoreIndex() throws RecordStoreException {
		for (byte index = Byte.MIN_VALUE; index < Byte.MAX_VALUE; index++) {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore("AdCache" + index, false);
			} catch (RecordStoreNotFoundException x) {
				return index;
			} finally {
				closeStore(rs);
			}
		}
		throw new Error("OMG!!!");
	}

	private static void addBytesToVector(Vector v, byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			v.addElement(new Byte(bytes[i]));
		}
	}

	private static byte[] vectorToBytes(Vector v) {
		byte[] bytes = new byte[v.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = ((Byte) v.elementAt(i)).byteValue();
		}
		return bytes;
	}

	/**
	 * Ids in TOC order; loadAd consumes the last element of record 1 first.
	 */
	private Vector adIds;
	private Vector enAdIds;

	/**
	 * Called before parsing; loads the existing id lists so new ids are appended after them.
	 * Without a TOC both lists start empty, which is the case right after run clears the cache.
	 */
	public void onBegin() {
		adIds = new Vector();
		enAdIds = new Vector();
		recordMap = new Hashtable();
		RecordStore toc = null;
		try {
			toc = RecordStore.openRecordStore("AdCacheTOC", false);
			try {
				addBytesToVector(adIds, toc.getRecord(1));
			} catch (Exception x) {
			}
			try {
				addBytesToVector(enAdIds, toc.getRecord(2));
			} catch (Exception x) {
			}
		} catch (Exception x) {
		} finally {
			closeStore(toc);
		}
	}

	/**
	 * Called after parsing; writes both id lists, the current time and the interval to the TOC,
	 * creating it if needed.
	 */
	public void onFinish() {
		RecordStore toc = null;
		try {
			toc = RecordStore.openRecordStore("AdCacheTOC", true);
			// A new store has no records, and setRecord needs the record to exist, so records 1 to
			// 5 are first added empty.
			if (toc.getNextRecordID() == 1) {
				byte[] emptyBytes = new byte[0];
				for (int i = 0; i < 5; i++) {
					toc.addRecord(emptyBytes, 0, emptyBytes.length);
				}
			}
			byte[] bytes = vectorToBytes(adIds);
			byte[] enBytes = vectorToBytes(enAdIds);
			toc.setRecord(1, bytes, 0, bytes.length);
			toc.setRecord(2, enBytes, 0, enBytes.length);
			writeLongRecord(toc, 4, System.currentTimeMillis());


			// A missing or non-numeric interval stores 0, so the next time the cache runs low
			// loadAd downloads again without waiting.
			long interval = 0;
			if (this.interval != null) {
				try {
					interval = Long.parseLong(this.interval);
				} catch (NumberFormatException x) {
				}
			}
			writeLongRecord(toc, 5, interval);
		} catch (RecordStoreException x) {
		} finally {
			closeStore(toc);
		}
	}

	private GameCanvas2 view;

	/**
	 * Handles closing tags. Ad and Ads tags end nothing, the closing html tag completes one ad,
	 * and other closing tags are copied while an ad is being captured.
	 */
	public void onLink(String name) {
		if (name.equals("Ad") || HtmlPage.equalsIgnoreCase(name, "Ads")) {
			return;
		}
		if (HtmlPage.equalsIgnoreCase(name, "html")) {
			htmlBuffer.append('<').append('/').append(name).append('>');
			Vector toAdd = adIds;
			// Ads whose placement is "en" are listed in record 2, which loadAd does not read.
			if (placement != null && placement.equals("en")) {
				toAdd = enAdIds;
			}
			try {
				byte id = storeAdRecords("http://ads.example/getad.asp", htmlBuffer.toString(), imageData);
				toAdd.addElement(new Byte(id));
			} catch (Exception x) {
			}
			// Stops text capture until the next html start tag; if storing failed the ad is
			// dropped and no id is recorded.
			htmlBuffer = null;
			return;
		}
		if (htmlBuffer != null) {
			htmlBuffer.append('<').append('/').append(name).append('>');
		}
	}

	/**
	 * Returns the record's bytes, or null if the store or record cannot be read.
	 */
	private static byte[] readRecord(String storeName, int recordId) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
			byte[] bytes = rs.getRecord(recordId);
			return bytes;
		} catch (RecordStoreException x) {
			return null;
		} finally {
			closeStore(rs);
		}
	}

	/**
	 * Non-null only between an html start tag and its end tag; all capture depends on it.
	 */
	private StringBuffer htmlBuffer;

	private String placement;
	/**
	 * One entry per img tag, in tag order; storeAdRecords matches entry i to the i-th ImageItem.
	 */
	private Vector imageData = null;

	/**
	 * Handles opening tags, recording interval, trans_id and placement from Ads and Ad, and
	 * rebuilding the html subtree as text while collecting image bytes.
	 */
	public void onLoad(String name, Hashtable ht) throws IOException {
		if (HtmlPage.equalsIgnoreCase(name, "Ads")) {
			interval = (String) ht.get("interval");
		} else if (name.equals("Ad")) {
			String sId = (String) ht.get("trans_id");
			if (sId != null) {
				transId = sId;
			}
			placement = (String) ht.get("placement");
		} else if (HtmlPage.equalsIgnoreCase(name, "html")) {
			htmlBuffer = new StringBuffer(3000);
			if (transId != null) {
				// The html element's own attributes are changed, so the stored markup carries the
				// transaction id that loadAd later records for tracking.
				ht.put("trans_id", transId);
			}
			imageData = new Vector();
			appendTag(htmlBuffer, name, ht);
		} else if (htmlBuffer != null && HtmlPage.equalsIgnoreCase(name, "img")) {
			String src = (String) ht.get("src");
			String data = (String) ht.get("data");
			// The base64 data is removed before the tag is written, so stored markup holds only
			// src and the bytes go into separate records.
			ht.remove("data");
			appendTag(htmlBuffer, name, ht);
			if (imageData != null) {
				// An empty placeholder keeps later images aligned with their ImageItem index.
				if (src == null) {
					imageData.addElement(new byte[0]);
					return;
				}
				// The src was already stored by an earlier ad; storeAdRecords copies those bytes
				// instead of this placeholder.
				if (recordMap.containsKey(src)) {
					imageData.addElement(new byte[0]);
					return;
				}
				byte[] imageBytes = null;
				// Inline data is used first; if it fails to decode the image is fetched from src,
				// and a failed fetch leaves an empty entry.
				if (data != null) {
					try {
						imageBytes = decodeBase64(data);
					} catch (Exception x) {
						try {
							imageBytes = HtmlPage.fetchBytes(src);
						} catch (IOException y) {
						}
					}
				} else {
					imageBytes = HtmlPage.fetchBytes(src);
				}
				if (imageBytes == null) {
					imageBytes = new byte[0];
				}
				imageData.addElement(imageBytes);
			}
		} else {
			if (htmlBuffer != null) {
				appendTag(htmlBuffer, name, ht);
			}
		}
	}

	/**
	 * Reads a record holding a long as decimal text; a missing record or bad text yields 0.
	 */
	private static long readLongRecord(RecordStore rs, int recordId, long def) {
		try {
			byte[] bytes = rs.getRecord(recordId);
			return Long.parseLong(new String(bytes));
		} catch (Exception x) {
			return 0;
		}
	}

	/**
	 * Stores the value as decimal text so readLongRecord can parse it back; failures are ignored.
	 */
	private static void writeLongRecord(RecordStore rs, int recordId, long what) {
		byte[] bytes = Long.toString(what).getBytes();
		try {
			rs.setRecord(recordId, bytes, 0, bytes.length);
		} catch (RecordStoreException x) {
		}
	}

	/**
	 * Each byte is a signed store id, so byte 0x80 names "AdCache-128"; missing stores are
	 * skipped.
	 */
	private static void deleteStores(byte[] ids) {
		if (ids == null) {
			return;
		}
		for (int i = 0; i < ids.length; i++) {
			String storeName = "AdCache" + ids[i];
			try {
				RecordStore.deleteRecordStore(storeName);
			} catch (RecordStoreException x) {
			}
		}
	}

	private static void closeStore(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (RecordStoreException x) {
			}
		}
	}

	/**
	 * Appends "name=value@millis" to TOC record 3, joined to earlier entries with '&', so the
	 * whole record can be appended to the download query. Nothing is written when there is no TOC.
	 */
	public static void appendTrackingEntry(String name, String value) {
		RecordStore toc = null;
		try {
			toc = RecordStore.openRecordStore("AdCacheTOC", false);
			String trackingString;
			byte[] bytes = toc.getRecord(3);
			StringBuffer trackValue = null;
			// An empty record may be read as null or as zero bytes; both start a new string.
			if (bytes == null || bytes.length == 0) {
				trackValue = new StringBuffer(name);
			} else {
				String got = new String(bytes);
				trackValue = new StringBuffer(got).append('&').append(name);
			}
			trackingString = trackValue.append('=').append(value).append('@').append(Long.toString(System.currentTimeMillis())).toString();
			bytes = trackingString.getBytes();
			toc.setRecord(3, bytes, 0, bytes.length);
		} catch (RecordStoreException x) {
		} finally {
			closeStore(toc);
		}
	}


	/**
	 * Returns TOC record 3 as text, or null if the TOC or record cannot be read.
	 */
	private static String readTrackingString() {
		RecordStore rs = null;
		String tracking = null;
		try {
			rs = RecordStore.openRecordStore("AdCacheTOC", false);
			try {
				byte[] trackingBytes = rs.getRecord(3);
				tracking = new String(trackingBytes);
			} catch (Exception x) {
			}
		} catch (RecordStoreException x) {
		} finally {
			closeStore(rs);
		}
		return tracking;
	}

	/**
	 * Rebuilds an ad from its store: record 1 is the string passed to the parser, record 2 the
	 * markup, and records from 3 on hold images in ImageItem order. Returns null on any failure.
	 */
	private static HtmlPage loadAdFromStore(String storeName) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
			byte[] bytes = rs.getRecord(1);
			byte[] streamContainer = rs.getRecord(2);

			HtmlPage result = HtmlPage.parseStream(new String(bytes), new ByteArrayInputStream(streamContainer));
			Vector imageItems = result.findChildren(ImageItem.ownClass);
			for (int i = 0; i < imageItems.size(); i++) {
				ImageItem imgItem = (ImageItem) imageItems.elementAt(i);
				try {
					// A record that is empty or not a valid image leaves that item without an
					// image while the others still load.
					bytes = rs.getRecord(i + 3);
					Image image = Image.createImage(bytes, 0, bytes.length);
					imgItem.setImage(image);
				} catch (Exception x) {
				}
			}
			return result;
		} catch (RecordStoreException x) {
		} catch (Exception x) {
		} finally {
			closeStore(rs);
		}
		return null;
	}

	/**
	 * Returns the next cached ad or null. With ids {-128, -127} in record 1 it shows "AdCache-127"
	 * and leaves {-128}; with zero or one id it also queues a download if record 4 plus record 5
	 * hours lies in the past.
	 */
	public static HtmlPage loadAd(GameCanvas2 view, boolean atLauncher) {
		RecordStore toc = null;
		try {
			toc = RecordStore.openRecordStore("AdCacheTOC", false);
			byte[] bytes = toc.getRecord(1);
			// With one id left that ad is still shown below; only an empty list returns null.
			if (bytes == null || bytes.length <= 1) {
				System.out.println("Found no ads in cache or displaying the last ad.");
				// cache empty, only one ad left (and will be shown)
				long lastConnectionTime = readLongRecord(toc, 4, 0);
				long hoursNeedToWait = readLongRecord(toc, 5, 0);
				long now = System.currentTimeMillis();


				// With interval 2, a download is allowed once now exceeds the last save time by
				// more than 7,200,000 ms.
				if (lastConnectionTime + hoursNeedToWait * 3600 * 1000 < now) {
					Thread pending = downloadThread;
					if (pending == null || !pending.isAlive()) {
						AdCacheManager downloadThreadObject = new AdCacheManager(view, null, null);
						AdCacheManager.downloadThread = new Thread(downloadThreadObject);
					}
				} else {
					System.out.println("User seen too many ads, dont download it until interval is over");
				}
				if (bytes == null || bytes.length == 0) {
					return null;
				}
			}
			// Ids are used from the end, so the most recently stored ad is shown first.
			byte id = bytes[bytes.length - 1];
			String storeName = "AdCache" + id;
			HtmlPage result = loadAdFromStore(storeName);
			try {
				RecordStore.deleteRecordStore(storeName);
			} catch (RecordStoreException x) {
			}
			// The id is removed and its store deleted even when the ad failed to load, so a broken
			// store is not retried.
			toc.setRecord(1, bytes, 0, bytes.length - 1);
			// The tracking entry opens and closes the TOC itself, so it is written after this
			// method's own use of the TOC.
			if (result != null) {
				appendTrackingEntry("trans_id", result.transId);
			}
			return result;
		} catch (RecordStoreNotFoundException x) {
			// No TOC means nothing has been cached yet, so a download is always queued.
			Thread pending = downloadThread;
			if (pending == null || !pending.isAlive()) {
				AdCacheManager downloadThreadObject = new AdCacheManager(view, null, null);
				downloadThread = new Thread(downloadThreadObject);
			}
			return null;
		} catch (Exception x) {
		} finally {
			closeStore(toc);
			// Threads are only created above and are started here, so every return path starts a
			// pending download. The field is read once, as the download thread clears it.
			Thread pending = downloadThread;
			if (pending != null && !pending.isAlive()) {
				pending.start();
			}
		}
		return null;
	}

	/**
	 * Writes one ad to the next free store and returns its id: the first argument as record 1, the
	 * markup as record 2, then one record per ImageItem. On failure the partial store is deleted
	 * and the exception passed on, so no id is recorded.
	 */
	private byte storeAdRecords(String hash, String streamContainer, Vector imageData) throws RecordStoreException {
		byte id = nextFreeStoreIndex();
		String name = "AdCache" + id;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			byte[] bytes = hash.getBytes();
			rs.addRecord(bytes, 0, bytes.length);
			bytes = streamContainer.getBytes();
			rs.addRecord(bytes, 0, bytes.length);
			HtmlPage result = HtmlPage.parseStream(hash, new ByteArrayInputStream(streamContainer.getBytes()));
			Vector imageItems = result.findChildren(ImageItem.ownClass);
			for (int i = 0; i < imageItems.size(); i++) {
				String src = ((ImageItem) imageItems.elementAt(i)).url;
				Object imgRecord = recordMap.get(src);
				byte[] imgBytes;
				if (imgRecord == null) {
					imgBytes = new byte[0];
					if (imageData != null && i < imageData.size()) {
						imgBytes = (byte[]) imageData.elementAt(i);
					}
					// The next record id is read before addRecord, so it is the id the image bytes
					// receive below.
					Object[] imgData = {name, new Integer(rs.getNextRecordID())};
					recordMap.put(src, imgData);
				} else {
					// The image was stored by an earlier ad in this parse; its bytes are copied
					// into this store so each ad store is self-contained.
					Object[] imgData = (Object[]) imgRecord;
					imgBytes = readRecord(imgData[0].toString(), ((Integer) imgData[1]).intValue());
					if (imgBytes == null) {
						throw new Error();
					}
				}
				rs.addRecord(imgBytes, 0, imgBytes.length);
			}
			return id;
		} catch (Exception x) {
			// The store is closed before deleting it, since an open store cannot be deleted.
			closeStore(rs);
			try {
				RecordStore.deleteRecordStore(name);
			} catch (RecordStoreException y) {
			}
			throw x;
		} finally {
			closeStore(rs);
		}
	}

	/**
	 * Text between tags is kept only while an html element is being captured.
	 */
	public void onMessage(String message) {
		if (htmlBuffer != null) {
			htmlBuffer.append(message);
		}
	}

	/**
	 * Runs the download: builds the query, fetches the ad XML and replaces the cache with its
	 * contents. Any failure leaves the thread to end quietly, after which downloadThread is
	 * cleared.
	 */
	public void run() {
		System.out.println("Downloading thread starting");
		// Fixed query parameters; subid, game id, device info and the stored tracking text are
		// appended after them.
		String build2Auth = "version=1.8&gameplacement=mx";
		String ad2Url = "http://ads.example/getad.asp";
		InputStream is = null;
		String kal = AdCacheManager.readTrackingString();
		try {
			String u = GameCanvas2.readUsername();
			if (u != null) {
				build2Auth += ("&subid=" + u);
			}
			if (this.gameId != null) {
				build2Auth += ("&gameid=" + this.gameId);
			}
			if (this.deviceInfo != null) {
				build2Auth += ("&deviceinfo=" + this.deviceInfo);
			}
			byte[] bytes = HtmlPage.fetch(ad2Url, kal == null ? build2Auth : build2Auth + "&" + kal);
			// The old cache and tracking text are only removed after a successful fetch; the
			// tracking text has just been sent in the query.
			AdCacheManager.clearAdCache();
			is = new ByteArrayInputStream(bytes);
			AdXmlParser.parse(this, new InputStreamReader(is));
		} catch (IOException x) {
		} catch (SecurityException e) {
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException x) {
			}
		}
		// Cleared last so loadAd sees no live download and may create a new thread.
		downloadThread = null;
		System.out.println("End of download thread!!");
	}
}
