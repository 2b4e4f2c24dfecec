/*
 * Starts and binds the bundled stream service, then passes the port it reports to a Connector and
 * a port listener. launchPrironoClient checks the CPU ABI and starts and binds the service; the
 * ServiceConnection then asks the service to start its client with portCb and errorCb. Failures in
 * starting, binding or connecting are logged and handed to the ProblemListener as a Problem. The
 * bound flag, shared by the closing Runnable and the connection callbacks, keeps a second unbind
 * from happening.
 */
package com.prirono.android.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.prirono.android.service.IErrorCallback;
import com.prirono.android.service.IPrironoService;
import com.prirono.android.service.ISetPortCallback;
import com.prirono.android.service.StreamService;
import com.prirono.android.service.StreamServiceDebug;

import prirono.osa2.Problem;
import prirono.osa2.listeners.Connector;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.ProblemListener;
import prirono.p.android.OctoLogMessageReceiver;
import prirono.p.android.osa.AndroidServiceProblem;

public class PrironoServiceStartStop implements PrironoLauncher {

  private static final String logTag = "OCTOSTARTSTOP";

  /**
   * Form for the normal service: debugService is false and an anonymous receiver drops every log
   * line.
   */
  PrironoServiceStartStop(Context context,
                            ProblemListener problemListener,
                            PrironoPortListener portListener,
                            String locale) {
    this(context, problemListener, portListener, false, new OctoLogMessageReceiver() {
      public void log(String logTag, String msg) {
        // discards all log messages
      }
    }, locale);
  }

  PrironoServiceStartStop(Context context,
                            ProblemListener problemListener,
                            PrironoPortListener portListener,
                            boolean debugService,
                            OctoLogMessageReceiver logger,
                            String locale) {

    this.context = context;
    this.problemListener = problemListener;
    this.portListener = portListener;
    this.debugService = debugService;
    this.logger = logger;
    this.locale = locale;
  }

  @Override
  public void launchPrironoClient(Connector connector) {
    logger.log(logTag, "launchPrironoClient called!");
    this.connector = connector;

    // A null ABI becomes "unknown" so the unsupported-architecture problem still names something;
    // only armeabi-v7a, in any letter case, goes on to start the service.
    String arch = Build.CPU_ABI;
    if (arch == null) {
      arch = "unknown";
    }
    if (!"armeabi-v7a".equalsIgnoreCase(arch)) {
      logger.log(logTag, "Error starting Prirono client unsupported architecture: " + arch);
      dispatchProblem(AndroidServiceProblem.unsupportedArchitecture(arch));
    }
    else {
      // The debug flag picks StreamServiceDebug instead of StreamService; the same intent is used
      // for both start and bind.
      Intent serviceIntent = new Intent(context, debugService ? StreamServiceDebug.class : StreamService.class);
      try {
        // Starting the service before binding keeps it running apart from this binding;
        // BIND_AUTO_CREATE creates it if needed.
        ComponentName cn = context.startService(serviceIntent);
        logger.log(logTag, "Started component " + cn);
        boolean isBound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        bound = isBound;
        if (!isBound) {
          logger.log(logTag, "Could not bind to Prirono client");
          dispatchProblem(AndroidServiceProblem.bindError());
        }
      }
      catch (SecurityException ex) {
        // Thrown by startService or bindService when the app lacks permission to reach the
        // service; reported as a bind error.
        logger.log(logTag, "Error starting Prirono client: " + ex.getMessage());
        dispatchProblem(AndroidServiceProblem.bindError());
      }
    }
  }

  private void dispatchProblem(
          Problem p) {
    logger.log(logTag, "Dispatching problem " + p);
    problemListener.gotProblem(p);
  }

  /**
   * Returns a Runnable instead of unbinding now, so the caller decides when to close; running it
   * twice does no harm because bound is cleared first.
   */
  public Runnable arClosePrironoService() {
    return new Runnable() {

      @Override
      public void run() {
        Log.i(logTag, "Unbinding Prirono service");
        if (bound) {
          bound = false;
          context.unbindService(serviceConnection);
        }
      }
    };
  }

  /////////// Internal stuff ///////////

  private Connector connector;
  private ProblemListener problemListener;
  private PrironoPortListener portListener;
  private final Context context;
  private final boolean debugService;
  private String locale;
  private final OctoLogMessageReceiver logger;

  private IPrironoService serviceInstance;
  private boolean bound;

  private ServiceConnection serviceConnection = new ServiceConnection() {
    // Called when the service process goes away; reports connectionLost and clears the binding so
    // the closing Runnable skips its own unbind.
    public void onServiceDisconnected(ComponentName name) {
      dispatchProblem(AndroidServiceProblem.connectionLost());
      // unbind from the client
      context.unbindService(serviceConnection);
      bound = false;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
      serviceInstance = IPrironoService.Stub.asInterface(service);
      try {
        // Asks the service to start its client; it later answers through portCb with the port, and
        // through errorCb on shutdown.
        serviceInstance.startPrironoClient(portCb, errorCb);
      }
      catch (RemoteException ex) {
        // A failed remote call is handled like a lost connection: reported, then unbound.
        logger.log(logTag, "Error starting Prirono service");
        dispatchProblem(AndroidServiceProblem.connectionLost());
        // unbind from the client
        context.unbindService(serviceConnection);
        bound = false;
      }
    }
  };

  private ISetPortCallback.Stub portCb = new ISetPortCallback.Stub() {
    // connector is always set before this runs, because binding only begins inside
    // launchPrironoClient. The service listens on loopback. The connection is made before the
    // listener hears the port.
    public void setPort(int port) throws RemoteException {
      logger.log(logTag, "setPort called with:" + port);
      connector.connect("127.0.0.1", port);
      portListener.onPortBound(port);
    }
  };

  /**
   * Only logs an unexpected shutdown; no Problem is raised for it.
   */
  private IErrorCallback.Stub errorCb = new IErrorCallback.Stub() {
    @Override
    public void didShutdown()
            throws RemoteException {
      logger.log(logTag, "Prirono client has shutdown unexpectedly.");
    }
  };
}
