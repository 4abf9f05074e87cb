/*
 * Fetches one advertisement for a MIDlet and hands the result to AlarmHandler. The constructor
 * reads configuration from the application properties, and requestAd starts an AdRequestThread.
 * processAd does the main work: loadResponse builds a query URL and downloads the text reply, then
 * the status, client id, click URL and image URL are cut out of that text, and finally the image
 * is downloaded. The useSocket flag picks the transport for every fetch: either HttpConnection, or
 * raw sockets that send hand-written GET requests and read the reply headers one byte at a time.
 * The socket connections and their streams are static, so they are opened once and reused by every
 * instance and request. The client id is kept in a RecordStore named after the app id; it is read
 * before each request and overwritten from each reply.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * One instance serves one ad slot of a fixed width and height. readAppProperties must have run
 * before any request, because it sets appId, host and cdnHost.
 */
public class AdLoader {

	MIDlet					midlet;
	/**
	 * Status codes set in this class: 0 initially, 2 when the request thread could not start, 3
	 * for a house ad, 4 when the app id property is missing.
	 */
	private int				status					= 0;
	private int				width;
	private int				height;
	/**
	 * Cleared at the start of each request and set only after a banner image and its click URL
	 * have been stored.
	 */
	private boolean			adReady					= false;
	private String			clickUrl;
	private String			clientId;
	private String			appId;
	private String			sdkVersion				= "1.0.6";
	/**
	 * Evaluates to "2.0.1-J2ME-1.0.6" and is sent as the v parameter.
	 */
	private String			version					= "2.0.1" + "-J2ME-" + sdkVersion;
	private String			requestUrl;
	private Image			adImage;
	private String			responseStatus;
	private String			response;
	private InputStream		responseStream			= null;
	private StringBuffer	responseBuffer;

	/**
	 * buildRequestUrl uses primaryUrl for HTTP and secondaryUrl for sockets. testUrl replaces both
	 * whenever testMode is on.
	 */
	private final String	primaryUrl				= "http://m2m1.inner-active.mobi/simpleM2M/clientRequestAd?";
	private final String	secondaryUrl			= "http://m2m2.inner-active.mobi/simpleM2M/clientRequestAd?";
	private final String	testUrl					= "http://ia-test.inner-active.mobi:8080/simpleM2M/clientRequestAd?";
	protected String		publisherId				= "";
	protected String		extraString				= "";

	protected boolean		testMode				= false;
	protected boolean		useSocket				= false;
	/**
	 * readAppProperties overwrites this with 0 when the property is absent or not numeric. Only
	 * values from 1 to 120 are sent.
	 */
	protected int			age						= -1;	// default value
	protected String		gender					= "";
	protected String		keywords				= "";
	protected String		gpsCoordinates			= "";
	protected String		imei					= "";
	protected String		location				= "";
	protected String		msisdn					= "";
	/**
	 * Static and opened lazily: once non-null, a connection is reused for every later request from
	 * any AdLoader.
	 */
	protected static SocketConnection		socket, cdnSocket;
	protected static DataOutputStream		socketOut, cdnSocketOut;
	protected static DataInputStream		socketIn, cdnSocketIn;
	/**
	 * Derived in readAppProperties from secondaryUrl. hostSuffix drops the first four characters
	 * of the host, and cdnHost puts cdnPrefix in their place, so a host such as abcd.example.org
	 * gives cdn1.example.org:80.
	 */
	private String			host;
	private String			hostSuffix;
	private final String	cdnPrefix				= "cdn1";
	private String			cdnHost;
	private String			hostPort;
	/**
	 * Together with the URL and a host, these two strings make the request "GET url
	 * HTTP/1.1\r\nHost: host\r\n\r\n".
	 */
	private final String	httpHeaderTail			= " HTTP/1.1\r\nHost: ";
	private final String	headerEnd				= "\r\n\r\n";
	private static boolean			isGif;
	/**
	 * 1 for a banner, 2 for a full-screen ad, set at the start of processAd. It steers the GIF
	 * handling in the image fetchers.
	 */
	private int			adType;
	static boolean			gifSupported;
	GifDecoder	 gifDecoder;
	private String[]		supportedTypes;

	protected StateHandler getListener() {
		return listener;
	}

	private StateHandler	listener;

	public AdLoader(MIDlet mid, int w, int h) {
		midlet = mid;
		readAppProperties();
		width = w;
		height = h;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public Image getAdImage() {
		return adImage;
	}

	protected void setAdImage(Image ad) {
		adImage = ad;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The network work runs on a separate thread. Only a failure to start that thread is handled
	 * here: it sets status 2, notifies the listener and refreshes AlarmHandler.
	 */
	public void requestAd(boolean isThereFullScreen) {
		adReady = false;
		try {
			new AdRequestThread(this, isThereFullScreen).start();
		} catch (Exception e) {
			// request failed
			status = 2;

			if (listener != null) {
				listener.activate();
			}
			AlarmHandler.getInstance().refresh();
		}
	}

	private void loadResponse(boolean isThereFullScreen) throws IOException {
		responseBuffer = new StringBuffer();
		responseStatus = " ";
		// clientId has to be loaded before buildRequestUrl runs, because the URL carries it as
		// cid.
		clientId = readClientId(appId);

		requestUrl = buildRequestUrl(isThereFullScreen);
		response = fetchText(requestUrl);

		// The +7 skips the six characters of Error= and the opening quote, and the value runs up
		// to the next quote, so Error="OK" yields OK.
		int index = response.indexOf("Error=") + 7;
		String tempStr = response.substring(index);
		index = tempStr.indexOf("\"");
		responseStatus = tempStr.substring(0, index);
	}

	void processAd(boolean isThereFullScreen) throws IOException {
		adType = isThereFullScreen ? 2 : 1;

		String urlStartTag = "<tns:URL>";
		String urlEndTag = "</tns:URL>";
		String imageStartTag = "<tns:Image>";
		String imageEndTag = "</tns:Image>";

		String imageURL;
		loadResponse(isThereFullScreen);

		// Same quoted-value scheme as the status: +11 skips Client Id= and the quote. The id is
		// stored so the next request sends it back.
		int index = response.indexOf("Client Id=") + 11;

		String tempStr = response.substring(index);
		index = tempStr.indexOf("\"");
		storeClientId(tempStr.substring(0, index));

		// Only an OK or House Ad status goes on to load an image. Any other status leaves adImage
		// and clickUrl unchanged.
		if (responseStatus.indexOf("OK") != -1
				|| responseStatus.indexOf("House Ad") != -1) {
			// house ad
			if (responseStatus.indexOf("House Ad") != -1)
				status = 3;

			// The click URL is the text between the first <tns:URL> and the first </tns:URL>.
			index = response.indexOf(urlStartTag) + urlStartTag.length();
			int lastIndex = response.indexOf(urlEndTag);
			clickUrl = response.substring(index, lastIndex);

			index = response.indexOf(imageStartTag) + imageStartTag.length();
			lastIndex = response.indexOf(imageEndTag);
			imageURL = response.substring(index, lastIndex);

			// Removes every "amp;", which turns each &amp; into &. For example, a=1&amp;b=2
			// becomes a=1&b=2.
			while (imageURL.indexOf("amp;") != -1) {
				String temp1 = imageURL.substring(0, imageURL.indexOf("amp;"));
				String temp2 = imageURL
						.substring(imageURL.indexOf("amp;") + "amp;".length());

				imageURL = temp1 + temp2;
			}

			while (clickUrl.indexOf("amp;") != -1) {
				String temp1 = clickUrl.substring(0, clickUrl.indexOf("amp;"));
				String temp2 = clickUrl.substring(clickUrl.indexOf("amp;")
						+ "amp;".length());

				clickUrl = temp1 + temp2;
			}

			byte[] imageAsBytes = null;

			// banner ad
			if (adType == 1) {
				if (!useSocket) {
					imageAsBytes = fetchHttp(imageURL);
					adImage = Image.createImage(imageAsBytes, 0,
							imageAsBytes.length);
				} else {
					// An image served from the same host as the request goes over the main socket.
					// Any other image goes over the CDN socket.
					if (useSocket && imageURL.indexOf(host) !=-1){
						imageAsBytes = fetchSocket(imageURL, false);
						if(null != imageAsBytes)
							adImage=Image.createImage(imageAsBytes, 0,
								imageAsBytes.length);
					}
					else {
						imageAsBytes=fetchSocket(imageURL, true);
						if(null != imageAsBytes)
							adImage=Image.createImage(imageAsBytes, 0,
									imageAsBytes.length);
					}
				}
				// The image and its click URL go to indexes 0 and 1 of AlarmHandler.ads, so the
				// newest pair sits at the front.
				AlarmHandler.getInstance().ads.insertElementAt(adImage, 0);
				AlarmHandler.getInstance().ads.insertElementAt(clickUrl, 1);

				adReady = true;
				AlarmHandler.getInstance().refresh();
			}
			// full screen ad
			else if (adType == 2){
				// Full-screen images go through the image fetchers, which can decode GIFs. After
				// that the display switches to AlarmHandler's screen.
				if (!useSocket) {
					adImage = fetchImageHttp(imageURL);
				} else {
					if (useSocket && imageURL.indexOf(host) !=-1)
						adImage=fetchImageSocket(imageURL, false);
					else
						adImage=fetchImageSocket(imageURL, true);
				}

				Display.getDisplay(AlarmHandler.getInstance().midlet).setCurrent(AlarmHandler.getInstance().screen);
				AlarmHandler.getInstance().repaint();

				AlarmHandler.getInstance().refresh();
			}
		}
	}

	/**
	 * Returns "-1" when the store does not hold exactly one record, or when opening or reading it
	 * throws.
	 */
	private String readClientId(String appId) {

		String clientId = "-1";

		try {
			// the record store is named after the app id
			RecordStore rs = RecordStore.openRecordStore(appId, true);

			if (rs.getNumRecords() == 1) {
				byte[] b = new byte[rs.getRecordSize(1)];
				int len = rs.getRecord(1, b, 0);

				clientId = new String(b, 0, len);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		return clientId;
	}

	/**
	 * Keeps the store at a single record by overwriting record 1 or creating it. Failures are
	 * ignored, so the next request falls back to "-1".
	 */
	private void storeClientId(String id) {

		try {
			// the record store is named after the app id
			RecordStore rs = RecordStore.openRecordStore(appId, true);

			if (rs.getNumRecords() == 1)
				rs.setRecord(1, id.getBytes(), 0, id.getBytes().length);
			else
				rs.addRecord(id.getBytes(), 0, id.getBytes().length);

			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
	/**
	 * Parameters are appended in a fixed order, each value as is. For example, with appId A1,
	 * 176x208 and the default publisher, the URL ends in
	 * aid=A1&v=2.0.1-J2ME-1.0.6&cid=-1&po=551&h=208&w=176. Optional parameters follow only when
	 * set.
	 */
	private String buildRequestUrl(boolean isThereFullScreen) {
		String url;

		if (testMode) {
			url = testUrl + "verbose=true" + "&";
		} else {
			if (useSocket)
				url = secondaryUrl;
			else
				url = primaryUrl;
		}
		url = url + "aid" + "=" + appId;

		url = url + "&" + "v" + "=" + version;

		url = url + "&" + "cid" + "=" + clientId;

		url = url + "&" + "po" + "=" + publisherId;

		url = url + "&" + "h" + "=" + height;
		url = url + "&" + "w" + "=" + width;

		if (age > 0 && age <= 120)
			url = url + "&" + "a" + "=" + age;

		if (!gender.equals(""))
			url = url + "&" + "g" + "=" + gender;

		if (!keywords.equals(""))
			url = url + "&" + "k" + "=" + keywords;

		if (!gpsCoordinates.equals(""))
			url = url + "&" + "lg" + "=" + gpsCoordinates;

		// Location is sent only when isLocationValid accepts its format. That check prints a
		// message when the format is rejected.
		if (!location.equals("") && (isLocationValid())) {
			url = url + "&" + "l" + "=" + location;
		}

		if (!imei.equals(""))
			url = url + "&" + "hid" + "=" + imei;

		if (!msisdn.equals(""))
			url = url + "&" + "mn" + "=" + msisdn;
		// fs=true is added for full-screen requests only. Banner requests omit the parameter.
		if(isThereFullScreen)
			url = url + "&fs=" + isThereFullScreen;

		return url;
	}


	/**
	 * Throws IOException for any response code other than 200, after closing the connection.
	 * Otherwise it reads the whole body into a byte array.
	 */
	synchronized byte[] fetchHttp(String url) throws IOException {
		HttpConnection	hc		= null;
		InputStream		input	= null;

		hc = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
		hc.setRequestMethod("GET");

		int status = hc.getResponseCode();

		if (status == HttpConnection.HTTP_OK) {
			input = hc.openInputStream();

			int length = (int) hc.getLength();
			int flag = 0;

			hc.getType();

			// content length unknown: read into a growing buffer
			if (length <= 0) {
				length = 10 * 1024;
				flag = 1;
			}

			int size = 0;
			int offset = 0;
			byte[] image_bytes = new byte[flag == 1 ? length : Math.min(length, 10 * 1024)];

			while (size != -1) {
				if (flag == 0 && offset == image_bytes.length) {
					byte[] image_bytes_new = new byte[Math.min(length,
							image_bytes.length + 10 * 1024)];

					System.arraycopy(image_bytes, 0, image_bytes_new, 0,
							image_bytes.length);
					image_bytes = image_bytes_new;
				}
				size = input.read(image_bytes, offset, image_bytes.length
						- offset);

				if (size > 0)
					offset += size;

				if (flag == 1) {

					if (offset == image_bytes.length) {
						byte[] image_bytes_new = new byte[image_bytes.length
								+ 10 * 1024];

						System.arraycopy(image_bytes, 0, image_bytes_new,
								0, image_bytes.length);
						image_bytes = image_bytes_new;

						length = 102400;
					} else {
						length = image_bytes.length - offset;
					}
				} else {
					if (offset == length) {
						size = -1;
					}
				}
			}

			input.close();
			input = null;
			hc.close();
			hc = null;

			return image_bytes;
		} else {
			hc.close();
			throw new IOException("HTTP response code: " + status);
		}
	}

	/**
	 * Every property is stripped of spaces by replaceAll, which also turns a missing property into
	 * "". Without an app id nothing else is read, and status becomes 4.
	 */
	private void readAppProperties(){
		appId = AdLoader.replaceAll(midlet.getAppProperty("IA-X-appID"), " ", "");
		if(null != appId && !appId.equals("")){

			publisherId = AdLoader.replaceAll(midlet.getAppProperty("IA-X-distID"), " ", "");

			// An absent distribution id falls back to publisher 551.
			if(null == publisherId || "".equals(publisherId))
				publisherId = "551";

			try {
				if (Integer.parseInt(midlet.getAppProperty("IA-X-test")) == 1)
					testMode = true;
				else
					testMode = false;
			} catch (Exception e) {
				testMode = false;
			}

			// gender
			gender = AdLoader.replaceAll(midlet.getAppProperty("IA-X-gender"), " ", "");
			// age
			String ages = AdLoader.replaceAll(midlet.getAppProperty("IA-X-age"), " ", "");

			// ages is never null here, because replaceAll maps a missing property to "".
			if (null != ages & !ages.equals("")) {
				try {
					age = Integer.parseInt(ages);
				} catch (Exception e) {
					age = 0;
				}
			} else
				age = 0;

			// Only the listed spellings of female or male are kept. Any other value is cleared so
			// that no g parameter is sent.
			if (null != gender && !gender.equals("")) {
				if (gender.equals("female") || gender.equals("Female")
						|| gender.equals("f") || gender.equals("F")
						|| gender.equals("male") || gender.equals("Male")
						|| gender.equals("m") || gender.equals("M")) {
				}

				else	{
					gender = "";
				}
			}

			keywords = AdLoader.replaceAll(midlet.getAppProperty("IA-X-keywords"), " ", "");

			// Get GPS coordinates from the JAD.
			gpsCoordinates = AdLoader.replaceAll(midlet.getAppProperty("IA-X-gpsCoordinates"), " ", "");
			imei = AdLoader.replaceAll(midlet.getAppProperty("IA-X-imei"), " ", "");
			location = AdLoader.replaceAll(midlet.getAppProperty("IA-X-location"), " ", "");
			msisdn = AdLoader.replaceAll(midlet.getAppProperty("IA-X-msisdn"), " ", "");

			host = secondaryUrl.substring("http://".length());
			int index = host.indexOf("/");
			if (index != -1) {
				host = host.substring(0, index);
				hostPort=host + ":80";
				hostSuffix=host.substring(4);
				cdnHost=cdnPrefix+hostSuffix+":80";
			}

			try {
				// Sockets are used only when IA-X-connection is exactly 1. A missing or
				// non-numeric value means HTTP.
				if (Integer.parseInt(midlet.getAppProperty("IA-X-connection")) == 1)
					useSocket = true;
				else
					useSocket = false;
			} catch (Exception e) {
				useSocket = false;
			}
		}else{
			// app id missing
			status = 4;
		}
	}

	/**
	 * Replaces each occurrence from left to right and returns "" for a null source. For example,
	 * "a b c" with " " and "" gives "abc". pattern must not be empty: indexOf("") is 0, so source
	 * would never shrink.
	 */
	public static String replaceAll(String source, String pattern, String replacement) {

		if(null != source){
			StringBuffer sb = new StringBuffer();
			int index;

			while((index = source.indexOf(pattern)) != -1) {
				sb.append(source.substring(0, index) + replacement);
				source = source.substring(index + pattern.length());
			}

			sb.append(source);
			return sb.toString();
		}
		else
			return "";
	}

	// Socket implementation for fetching text and ad images
	synchronized byte[] fetchSocket(String url, boolean isCDN) throws IOException {

		// Sends a GET with the full URL as its target over the main or CDN socket, opening that
		// socket with keepalive on first use. It then reads the header byte by byte. After a 200
		// status line, exactly Content-Length bytes of body are read. An InterruptedIOException is
		// swallowed and makes the result null, which callers check. Other IOExceptions propagate.
		byte[] imageAsBytes = null;

		try {
			if(!isCDN){
				if (socket == null) {
					socket = (SocketConnection) Connector.open("socket://"
							+ hostPort, Connector.READ_WRITE, true);
					socket.setSocketOption(SocketConnection.KEEPALIVE, 2);
					socketOut = socket.openDataOutputStream();
				}
				byte[] data = ("GET "
						+ url
						+ httpHeaderTail
						+ hostPort + headerEnd)
						.getBytes();
				socketOut.write(data);
				socketOut.flush();
				// The input stream is created once per socket and kept, because later requests
				// read their replies from the same connection.
				if (null == socketIn) {
					socketIn = new DataInputStream(socket.openInputStream());
				}
			}
			else {
				if (cdnSocket == null) {
					cdnSocket = (SocketConnection) Connector.open("socket://"
							+ cdnHost, Connector.READ_WRITE, true);
					cdnSocket.setSocketOption(SocketConnection.KEEPALIVE, 2);
					cdnSocketOut = cdnSocket.openDataOutputStream();
				}
				byte[] data = ("GET "
						+ url
						+ httpHeaderTail
						+ cdnHost + headerEnd)
						.getBytes();
				cdnSocketOut.write(data);
				cdnSocketOut.flush();
				if (null == cdnSocketIn) {
					cdnSocketIn = new DataInputStream(cdnSocket.openInputStream());
				}
			}

			int bytesRead = 0;
			int contentLength = 0;
			// Holds only header bytes. The body is read separately by readBody, so it never passes
			// through this buffer.
			StringBuffer data = new StringBuffer(150000);
			while (bytesRead != -1) {
				if(!isCDN){
					bytesRead = socketIn.read();
					data.append((char) bytesRead);

					int posBlankLine = 0;
					// Rescanned after every byte. The header is complete once the blank line that
					// ends it is seen.
					posBlankLine = data.toString().indexOf(
							"\r\n\r\n");
					if (posBlankLine > 0) {
						Vector vHeader = splitString(data.toString(),
								"\r\n");
						for (int i = 0; i < vHeader.size(); i++) {
							if ((vHeader.elementAt(i).toString())
									.indexOf("Content-Length") >= 0) {
								// The value starts 15 characters after Content-Length:, the length
								// of that label, and is trimmed, so "Content-Length: 5120" gives
								// 5120. Without the header the length stays 0, and readBody
								// returns an empty array.
								contentLength = Integer.valueOf(
										((String) vHeader.elementAt(i)).substring(vHeader
												.elementAt(i).toString().indexOf("Content-Length:") +15,vHeader
												.elementAt(i).toString().length())
												.trim())
												.intValue();
							}
						}

						if ((vHeader.elementAt(0).toString())
								.indexOf("HTTP") != -1
								&& ((String) vHeader.elementAt(0))
								.indexOf("200") != -1) {
							if(!isCDN){
								imageAsBytes = readBody(socketIn, contentLength);
							}
							else
								imageAsBytes = readBody(cdnSocketIn, contentLength);
							break;
						}
					}
				}
				else{
					bytesRead = cdnSocketIn.read();
					data.append((char) bytesRead);

					int posBlankLine = 0;
					posBlankLine = data.toString().indexOf(
							"\r\n\r\n");
					if (posBlankLine > 0) {
						Vector vHeader = splitString(data.toString(),
								"\r\n");
						for (int i = 0; i < vHeader.size(); i++) {
							if ((vHeader.elementAt(i).toString())
									.indexOf("Content-Length") >= 0) {
								contentLength = Integer.valueOf(
										((String) vHeader.elementAt(i)).substring(vHeader
												.elementAt(i).toString().indexOf("Content-Length:") +15,vHeader
												.elementAt(i).toString().length())
												.trim())
												.intValue();
							}
						}

						if ((vHeader.elementAt(0).toString())
								.indexOf("HTTP") != -1
								&& ((String) vHeader.elementAt(0))
								.indexOf("200") != -1) {
							imageAsBytes = readBody(cdnSocketIn, contentLength);
							break;
						}
					}
				}
			}

		} catch (InterruptedIOException exception) {

		}
		return imageAsBytes;
	}

	// reads exactly length bytes, growing the buffer as data arrives
	private static byte[] readBody(DataInputStream in, int length) throws IOException {
		// Reads exactly length bytes in chunks of up to 1024. For 2500 that is 1024, 1024 and then
		// 452. A negative length is rejected, and an early end of stream throws EOFException. A
		// length of 0 returns an empty array.
		if (length < 0)
			throw new IOException("Invalid Content-Length: " + length);
		// The starting capacity is capped at 10 KB. The stream grows beyond that as needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 10 * 1024));
		byte[] chunk = new byte[1024];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n == -1)
				throw new EOFException();
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	// to split the header fields to extract various parameters. Similar to
	// explode method in PHP
	Vector splitString(String input, String delimeter) {
		// Empty pieces between adjacent delimiters are kept, but a trailing empty piece is not.
		// "A\r\nB\r\n\r\n" gives A, B and an empty string. Null input gives an empty Vector.
		Vector dataStr = new Vector();
		int startIndex = 0;
		int endIndex = 0;
		String value;
		if (input != null) {
			while ((endIndex = input.indexOf(delimeter, startIndex)) != -1) {
				value = input.substring(startIndex, endIndex);
				dataStr.addElement(value);
				startIndex = endIndex + delimeter.length();
			}
			if (startIndex < input.length()) {
				value = input.substring(startIndex);
				dataStr.addElement(value);
			}
		}
		return dataStr;
	}

	synchronized String fetchText(String url) throws IOException {
		String text = "";
		byte[] bytes = new byte[0];

		// A null socket result, as after an interrupted read, leaves the text as "". Bytes are
		// decoded as UTF-8.
		if (!useSocket) {
			bytes = fetchHttp(url);
		} else {
			bytes = fetchSocket(url, false);
		}
		if (bytes != null)
			text = new String(bytes, "utf-8");

		return text;
	}

	/**
	 * Any exception is caught and the connection closed, so callers get null or a partial result
	 * instead of an exception.
	 */
	Image fetchImageHttp(String imageURL) {
		HttpConnection hc = null;
		DataInputStream in = null;
		Image image = null;

		try {
			hc = (HttpConnection) Connector.open(imageURL);
			hc.setRequestMethod("GET");

			int response = hc.getResponseCode();
			if (response == HttpConnection.HTTP_OK) {
				int len = (int) hc.getLength();
				in = hc.openDataInputStream();

				String contentType = hc.getType();
				// A full-screen GIF is handed to GifDecoder when the supported content types do
				// not list image/gif. A GIF for a banner matches neither branch and leaves image
				// null.
				if ((adType == 2 && null != contentType && (contentType
						.equals("image/gif")))) {
					isGif=true;
					supportedTypes = Manager.getSupportedContentTypes(null);
					int length = supportedTypes.length;
					gifSupported = false;
					for (int i = 0; i < length; i++) {
						if (supportedTypes[i] == "image/gif") {
							gifSupported = true;
						}
					}
					if (!gifSupported) {
						gifDecoder = new GifDecoder();
						if (gifDecoder != null) {
							int i = gifDecoder.read(in);
							if (i == 0) {
								image = gifDecoder.getImage();
							}
							// Both AlarmHandler flags are set once decoding has been attempted,
							// whatever code read returned.
							AlarmHandler.gifDecoded = true;
							AlarmHandler.gifReady = true;
						}
					}
				} else if (!contentType.equals("image/gif")) {
					isGif=false;

					// code to check the content length if it is -1

					int flag = 0;
					int size = 0;
					int offset = 0;

					byte[] image_bytes = null;

					// Same buffering scheme as fetchHttp: a known length caps the buffer, an
					// unknown one grows it by 10 KB until end of stream.
					if (len <= 0) {
						len = 10 * 1024;
						flag = 1;
					}

					size = 0;
					offset = 0;
					image_bytes = new byte[flag == 1 ? len : Math.min(len, 10 * 1024)];

					while (size != -1) {
						if (flag == 0 && offset == image_bytes.length) {
							byte[] image_bytes_new = new byte[Math.min(len,
									image_bytes.length + 10 * 1024)];

							System.arraycopy(image_bytes, 0,
									image_bytes_new, 0, image_bytes.length);
							image_bytes = image_bytes_new;
						}
						size = in.read(image_bytes, offset, image_bytes.length
								- offset);

						if (size > 0)
							offset += size;

						if (flag == 1) {

							if (offset == image_bytes.length) {
								byte[] image_bytes_new = new byte[image_bytes.length
										+ 10 * 1024];

								System.arraycopy(image_bytes, 0,
										image_bytes_new, 0, image_bytes.length);
								image_bytes = image_bytes_new;

								len = 102400;
							} else {
								len = image_bytes.length - offset;
							}
						} else {
							if (offset == len) {
								size = -1;
							}
						}
					}

					image = Image.createImage(image_bytes, 0,
							image_bytes.length);
					// A banner image is appended to the end of AlarmHandler.ads with its click
					// URL, while processAd inserts at the front.
					if(adType == 1){
						adImage = Image.createImage(image_bytes, 0, image_bytes.length);
						AlarmHandler.getInstance().ads.addElement(adImage);
						AlarmHandler.getInstance().ads.addElement(clickUrl);
					}
					else
						adImage = Image.createImage(image_bytes, 0, image_bytes.length);

				}
			} else
				throw new IOException("HTTP response code: " + response);
			hc.close();
			in.close();
			hc = null;
			in = null;
		} catch (Exception e) {
			// the connection of a failed fetch is closed too
			try {
				if (in != null)
					in.close();
				if (hc != null)
					hc.close();
			} catch (IOException ignored) {
			}
		}
		return image;
	}

	/**
	 * Works like fetchSocket but also parses Content-Type, so that full-screen GIFs can go to
	 * GifDecoder. It returns an Image and not bytes.
	 */
	synchronized Image fetchImageSocket(String imageURL, boolean isCDN) throws IOException {
		Image image = null;

		try {
			if(!isCDN){
				if (socket == null) {
					// When the main socket is not yet open, hostPort is replaced by a fixed host
					// before connecting. Later fetchSocket requests also send that changed value
					// as their Host header.
					hostPort="www.inner-active.com:80";
					socket = (SocketConnection) Connector.open("socket://"
							+ hostPort, Connector.READ_WRITE, true);
					socket.setSocketOption(SocketConnection.KEEPALIVE, 2);
					socketOut = socket.openDataOutputStream();
				}
				byte[] data = ("GET "
						+ imageURL
						+ httpHeaderTail
						+ hostPort + headerEnd)
						.getBytes();
				socketOut.write(data);
				socketOut.flush();
				if (null == socketIn) {
					socketIn = new DataInputStream(socket.openInputStream());
				}
			}
			else {
				if (cdnSocket == null) {
					cdnSocket = (SocketConnection) Connector.open("socket://"
							+ cdnHost, Connector.READ_WRITE, true);
					cdnSocket.setSocketOption(SocketConnection.KEEPALIVE, 2);
					cdnSocketOut = cdnSocket.openDataOutputStream();
				}
				byte[] data = ("GET "
						+ imageURL
						+ httpHeaderTail
						+ cdnHost + headerEnd)
						.getBytes();
				cdnSocketOut.write(data);
				cdnSocketOut.flush();
				if (null == cdnSocketIn) {
					cdnSocketIn = new DataInputStream(cdnSocket.openInputStream());
				}
			}

			int bytesRead = 0;
			int contentLength = 0;
			String contentType = "";
			byte[] imageAsBytes = null;

			StringBuffer data = new StringBuffer(150000);

			while (bytesRead != -1) {
					if(!isCDN){
						bytesRead = socketIn.read();
						data.append((char) bytesRead);

						int posBlankLine = 0;
						posBlankLine = data.toString().indexOf(
								"\r\n\r\n");
						if (posBlankLine > 0) {
							Vector vHeader = splitString(data.toString(),
									"\r\n");
							for (int i = 0; i < vHeader.size(); i++) {
								if ((vHeader.elementAt(i).toString())
										.indexOf("Content-Length") >= 0) {
									contentLength = Integer.valueOf(
											((String) vHeader.elementAt(i)).substring(vHeader
													.elementAt(i).toString().indexOf("Content-Length:") +15,vHeader
													.elementAt(i).toString().length())
													.trim())
													.intValue();
								}

								if ((vHeader.elementAt(i).toString())
										.indexOf("Content-Type") >= 0) {
									// The value starts 13 characters after Content-Type:, the
									// length of that label, and is trimmed.
									contentType = ((String) vHeader.elementAt(i)).substring(vHeader
											.elementAt(i).toString().indexOf("Content-Type:"  ) +13,vHeader
											.elementAt(i).toString().length())
											.trim();
								}

							}
							// Records the content type in the static isGif flag, which every
							// instance shares.
							if(null != contentType){
								if(contentType.equals("image/gif"))
									isGif=true;
								else
									isGif=false;
							}

							if ((vHeader.elementAt(0).toString())
									.indexOf("HTTP") != -1
									&& ((String) vHeader.elementAt(0))
									.indexOf("200") != -1) {


								// The decoder reads the GIF straight from the socket stream, and
								// the method returns from inside the loop.
								if ((adType == 2 && null != contentType && (contentType.equals("image/gif")))) {
									isGif=true;
									supportedTypes = Manager.getSupportedContentTypes(null);
									int length = supportedTypes.length;
									gifSupported = false;
									for (int i = 0; i < length; i++) {
										if (supportedTypes[i] == "image/gif") {
											gifSupported = true;
										}
									}
									if (!gifSupported) {
										gifDecoder = new GifDecoder();
										if (gifDecoder != null) {
											int i;
											if(!isCDN)
												i = gifDecoder.read(socketIn);
											else
												i = gifDecoder.read(cdnSocketIn);

											if (i == 0) {
												image = gifDecoder.getImage();
											}
											AlarmHandler.gifDecoded = true;
											AlarmHandler.gifReady = true;
											return image;
										}
									}
									return image;
								} else {
									if(!isCDN){
										imageAsBytes = readBody(socketIn, contentLength);
									}
									else
										imageAsBytes = readBody(cdnSocketIn, contentLength);
									// An empty body leaves image null.
									if(null != imageAsBytes && imageAsBytes.length > 0)
										image = Image.createImage(imageAsBytes, 0,
												imageAsBytes.length);
									break;
								}
							}
						}
					}
					else{
						bytesRead = cdnSocketIn.read();
						data.append((char) bytesRead);

						int posBlankLine = 0;
						posBlankLine = data.toString().indexOf(
								"\r\n\r\n");
						if (posBlankLine > 0) {
							Vector vHeader = splitString(data.toString(),
									"\r\n");
							for (int i = 0; i < vHeader.size(); i++) {
								if ((vHeader.elementAt(i).toString())
										.indexOf("Content-Length") >= 0) {
									contentLength = Integer.valueOf(
											((String) vHeader.elementAt(i)).substring(vHeader
													.elementAt(i).toString().indexOf("Content-Length:") +15,vHeader
													.elementAt(i).toString().length())
													.trim())
													.intValue();
								}

								if ((vHeader.elementAt(i).toString())
										.indexOf("Content-Type") >= 0) {
									contentType = ((String) vHeader.elementAt(i)).substring(vHeader
											.elementAt(i).toString().indexOf("Content-Type:"  ) +13,vHeader
											.elementAt(i).toString().length())
											.trim();
								}

							}
							if(null != contentType){
								if(contentType.equals("image/gif"))
									isGif=true;
								else
									isGif=false;
							}

							if ((vHeader.elementAt(0).toString())
									.indexOf("HTTP") != -1
									&& ((String) vHeader.elementAt(0))
									.indexOf("200") != -1) {


								if ((adType == 2 && null != contentType && (contentType.equals("image/gif")))) {
									isGif=true;
									supportedTypes = Manager.getSupportedContentTypes(null);
									int length = supportedTypes.length;
									gifSupported = false;
									for (int i = 0; i < length; i++) {
										if (supportedTypes[i] == "image/gif") {
											gifSupported = true;
										}
									}
									if (!gifSupported) {
										gifDecoder = new GifDecoder();
										if (gifDecoder != null) {
											int i = gifDecoder.read(cdnSocketIn);
											if (i == 0) {
												image = gifDecoder.getImage();
											}
											AlarmHandler.gifDecoded = true;
											AlarmHandler.gifReady = true;
											return image;
										}
									}
									return image;
								} else {
									imageAsBytes = readBody(cdnSocketIn, contentLength);
									if(null != imageAsBytes && imageAsBytes.length > 0)
										image = Image.createImage(imageAsBytes, 0,
												imageAsBytes.length);
									break;
								}
							}
						}
					}
			}

		} catch (InterruptedIOException exception) {

		}
		return image;
	}

	/**
	 * Accepts either 2 letters, or 8 characters with commas at positions 2 and 5 and letters
	 * everywhere else. "US" and "US,NY,NY" pass. "USA" fails on length and prints a message. An
	 * empty location returns false without a message.
	 */
	private boolean isLocationValid(){
		boolean isLocationValid = false;
		if(null != location && !location.equals("")){
			if (location.length() == 2 || location.length() == 8) {
				isLocationValid = true;
				for (int i = 0; i < location.length(); i++) {
					if (i == 2 || i == 5) {
						if (location.charAt(i) != ',') {
							isLocationValid = false;
							System.out.println("The IA-X-location is INVALID! please " +
									"check your Jad and MAnifest file. should be of this format: XY or XY,ZT,WR" +
									" - for example IA-X-location: US or IA-X-location: US,NY,NY");
							break;
						} else {
							isLocationValid = true;
						}
					} else {
						if (!Character.isLowerCase(location.charAt(i))
								&& !Character.isUpperCase(location.charAt(i))) {
							isLocationValid = false;
							System.out.println("The IA-X-location is INVALID! please " +
									"check your Jad and MAnifest file. should be of this format: XY or XY,ZT,WR" +
									" - for example IA-X-location: US or IA-X-location: US,NY,NY");
							break;
						}
					}

				}
			} else {
				isLocationValid = false;
				System.out.println("The IA-X-location is INVALID! please " +
						"check your Jad and MAnifest file. should be of this format: XY or XY,ZT,WR" +
						" - for example IA-X-location: US or" +
						" IA-X-location: US,NY,NY");
			}
		}
		return isLocationValid;
	}


}
