/*
 * Chooses how a PrironoSystem reaches its service: if files/prirono/setup.xml names an ExternalOSA
 * address, it connects straight to that host and port; otherwise it builds a
 * PrironoServiceStartStop that launches the bundled service. Both paths pass the system a
 * problem-message zip path from locateDynfiles and a map of Build fields. locateDynfiles first
 * installs the bundled assets, then picks the zip with the highest seven-digit number. createDebug
 * skips setup.xml and uses the debug service with logging to logcat.
 */
package com.prirono.android.client;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.prirono.android.service.OctoInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import prirono.j.util.HashMap;
import prirono.osa2.PrironoSystem;
import prirono.osa2.listeners.Connector;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.ProblemListener;
import prirono.p.android.OctoLogMessageReceiver;
import prirono.p.android.osa.AndroidPrironoCreator;
import prirono.p.android.osa.AndroidPrironoSystem;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds an PrironoSystem that either links to an external address named in setup.xml or
 * launches the bundled service.
 */
public class PrironoSystemCreator {
  private static String LOGTAG = "PrironoSystemCreator";

  /**
   * Reads setup.xml and installs assets before choosing a path; a missing or unparsable setup file
   * gives a null Document, which falls through to the bundled service.
   */
  public static PrironoSystem create(Context context,
          ProblemListener problemListener,
          PrironoPortListener portListener,
          String locale) {
    File workingDir = new File(context.getFilesDir(), "prirono");
    Document setupXML = readXML(new File(workingDir, "setup.xml"));
    String dynFiles = locateDynfiles(context);
    /** read from setup XML file "config.ExternalOSA=IP:PORT" if found create link/stub to Prirono Service*/
    if (setupXML != null) {
      Node config = setupXML.getElementsByTagName("config").item(0);
      if (config != null) {
        Node osaAddress = config.getAttributes().getNamedItem("ExternalOSA");
        if (osaAddress != null && osaAddress.getNodeValue() != null) {
          final String address = osaAddress.getNodeValue();
          Log.d(LOGTAG, "External OSA :" + address);
          if (address.contains(":") && address.indexOf(':') < address.length() - 1) {
            // A non-numeric port makes parseInt throw NumberFormatException out of create instead
            // of falling back.
            final int port = Integer.parseInt(address.substring(address.indexOf(':') + 1));
            final String IP = address.substring(0, address.indexOf(':'));
            Log.d(LOGTAG, "IP: " + IP + " Port: " + port);
            // This launcher connects directly and reports the same port to portListener, without
            // starting any service.
            return new AndroidPrironoSystem(new PrironoLauncher() {
              public void launchPrironoClient(Connector c) {
                Log.d(LOGTAG, "launchPrironoClient called");
                c.connect(IP, port);
                portListener.onPortBound(port);

              }
            }, dynFiles, getAndroidSystemProperties());
          }
        }
      }
    }
    /** setup XML file was not present or did not contain "config.ExternalOSA" use default method */
    PrironoServiceStartStop startStop = new PrironoServiceStartStop(context, problemListener, portListener, locale);
    // nullLogger drops log output here; the Runnable from arClosePrironoService is what unbinds
    // the service when run.
    return AndroidPrironoCreator.create(startStop, nullLogger, startStop.arClosePrironoService(), locateDynfiles(context), getAndroidSystemProperties());
  }

  public static PrironoSystem createDebug(Context context,
                                            ProblemListener pl,
                                            PrironoPortListener portListener,
                                            String locale) {
    // Always uses StreamServiceDebug and sends both start-stop and system logging to logcat;
    // setup.xml is never consulted.
    PrironoServiceStartStop startStop = new PrironoServiceStartStop(context, pl, portListener, true, logcatLogger, locale);
    return AndroidPrironoCreator.create(startStop, logcatLogger, startStop.arClosePrironoService(), locateDynfiles(context), getAndroidSystemProperties());
  }

  private static HashMap getAndroidSystemProperties() {
    HashMap properties = new HashMap();

    properties.put("devicetype", Build.BRAND);
    properties.put("androiddevice", Build.DEVICE);
    properties.put("androiddisplay", Build.DISPLAY);
    properties.put("androidfingerprint", Build.FINGERPRINT);
    properties.put("androidhardware", Build.HARDWARE);
    properties.put("androidid", Build.ID);
    properties.put("androidmanufacturer", Build.MANUFACTURER);
    properties.put("androidmodel", Build.MODEL);
    properties.put("androidproduct", Build.PRODUCT);
    properties.put("androidtags", Build.TAGS);

    return properties;
  }

  private static String locateDynfiles(Context context) {
    // Stays empty when asset installation fails, the lang folder is absent, or no matching name
    // holds seven digits, so callers get "" rather than null.
    String localeProblemMessagePath = "";
    File dir = new File(context.getFilesDir(), "prirono/lang");
    try {
      // Runs before the folder is listed, and an IOException here ends the search with the empty
      // path.
      OctoInstaller.installFromAssets(context);
    }
    catch (IOException ex) {
      Log.e(LOGTAG, "Failed to install assets", ex);
      return localeProblemMessagePath;
    }

    if (dir != null && dir.isDirectory()) {
      int newestDynfile = 0;
      String[] localeDynfiles = dir.list(new FilenameFilter() {
        @Override
        public boolean accept(File d, String file) {
          return file.endsWith("-dynfiles.zip") && file.startsWith("androidproblem-");
        }
      });
      if (localeDynfiles.length > 0) {
        /** dynfiles in the lang folder are named "androidproblem-...-dynfiles.zip"; the one with the highest seven-digit number wins */
        Pattern interesting_ints_only = Pattern.compile("\\d{7}");
        for (int i = 0; i < localeDynfiles.length; i++) {
          Matcher makeMatch = interesting_ints_only.matcher(localeDynfiles[i]);
          if (makeMatch.find()) {
            String inputInt = makeMatch.group();
            Log.d(LOGTAG, inputInt);
            /** if we find a more recent message file update the path*/
            if (Integer.parseInt(inputInt) > newestDynfile) {
              newestDynfile = Integer.parseInt(inputInt);
              localeProblemMessagePath = new File(dir, localeDynfiles[i]).getAbsolutePath();
            }
          }
        }
      }
    }
    Log.d(LOGTAG, "localeProblemMessagePath: " + localeProblemMessagePath);
    return localeProblemMessagePath;
  }

  /**
   * Returns null both when the file cannot be opened and when parsing fails, so callers can tell
   * the two apart only from the log.
   */
  private static Document readXML(File file) {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    try {
      // keep external entities out of the parsed setup file
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (ParserConfigurationException e) {
      // Fallback for parsers that reject those features: entity references are then left
      // unexpanded instead.
      dbf.setExpandEntityReferences(false);
    }
    InputSource input = new InputSource();
    Document doc = null;
    String xmlSetup;
    try {
      /** load the xml config/setup file */
      InputStream is = new FileInputStream(file);
      // The whole file is read into a string first and then parsed from a StringReader;
      // convertStreamToString closes the FileInputStream.
      xmlSetup = convertStreamToString(is);
      Log.d(LOGTAG, xmlSetup);
    }
    catch (IOException e) {
      Log.w(LOGTAG, "First SUA start? Could not open: " + file.getAbsolutePath());
      return null;
    }
    try {
      DocumentBuilder db = dbf.newDocumentBuilder();
      input.setCharacterStream(new StringReader(xmlSetup));
      doc = db.parse(input);
    }
    catch (ParserConfigurationException e) {
      Log.e(LOGTAG, "Error reading xml from:  " + file.getAbsolutePath(), e);
    }
    catch (SAXException e) {
      Log.e(LOGTAG, "Error reading xml from:  " + file.getAbsolutePath(), e);
    }
    catch (IOException e) {
      Log.w(LOGTAG, "Error reading xml from:  " + file.getAbsolutePath());
    }
    return doc;
  }

  /**
   * Decodes the stream as UTF-8 in 2048-char chunks and closes it in finally even when reading
   * throws.
   */
  private static String convertStreamToString(InputStream is) throws IOException {
    Writer writer = new StringWriter();
    String text;
    char[] buffer = new char[2048];
    try {
      Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      int n;
      while ((n = reader.read(buffer)) != -1) {
        writer.write(buffer, 0, n);
      }
    }
    finally {
      is.close();
    }
    text = writer.toString();
    return text;
  }

  /////////// Internal stuff ///////////
  private final static OctoLogMessageReceiver logcatLogger = new OctoLogMessageReceiver() {
    // Sends each message to logcat at debug level under the caller's tag.
    public void log(String logTag, String msg) {
      Log.d(logTag, msg);
    }
  };

  /**
   * Discards every message; used by the non-debug create path.
   */
  private final static OctoLogMessageReceiver nullLogger = new OctoLogMessageReceiver() {
    @Override
    public void log(String logTag, String msg) {
    }
  };
}
