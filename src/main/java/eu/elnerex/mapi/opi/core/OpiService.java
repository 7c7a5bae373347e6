/*
 * Wraps a Channel0Client so that several listeners can share one terminal connection. The service
 * registers itself as the client's only delegate and passes each callback on to every delegate
 * added with addDelegate. Incoming messages are also read by a background thread, which is started
 * on demand by sendToTerminal and polls waitForNextMessage. connect and disconnect interrupt that
 * thread, so the next send starts a fresh reader.
 */
package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client.Delegate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpiService implements Delegate {

  /**
   * A copy-on-write list lets the reader thread iterate while other threads add or remove
   * delegates, with no ConcurrentModificationException; each loop sees a snapshot.
   */
  private final List<Delegate> delegates = new CopyOnWriteArrayList<>();
  private final Channel0Client terminalClient;
  /**
   * Volatile because connect and disconnect read it without the lock that waitForResponse holds
   * when it assigns it.
   */
  private volatile Thread receiverThread;

  public OpiService(Channel0Client terminalClient) {
    this.terminalClient = terminalClient;
    // After this call, client events reach the delegates through the overridden callbacks below.
    terminalClient.delegate(this);
  }

  public void sendToTerminal(String message) {
    // The reader is ensured before sending, so a reply that follows the message always has a
    // thread polling for it.
    waitForResponse();
    terminalClient.send(message);
  }

  public boolean isConnected() {
    return terminalClient.isConnected();
  }

  // Starts a reader thread that forwards incoming messages to the delegates, unless one is already running.
  private synchronized void waitForResponse() {
    // A new reader is made when none exists, the old one has ended, or it was interrupted but is
    // still finishing its current wait.
    if (receiverThread == null || !receiverThread.isAlive() || receiverThread.isInterrupted()) {
      Runnable task = () -> {
        // The interrupt flag is only checked between calls, so an interrupted reader stops after
        // its current waitForNextMessage returns; null results are skipped.
        while (!Thread.currentThread().isInterrupted()) {
          String waitForNextMessage = terminalClient.waitForNextMessage();
          if (waitForNextMessage != null) {
            notifyDelegates(waitForNextMessage);
          }
        }
      };
      receiverThread = new Thread(task);
      receiverThread.setName("Reader (" + Thread.currentThread().getName() + ")");
      receiverThread.start();
    }
  }

  public void connect() {
    terminalClient.connect();
    // Interrupting after connecting retires the reader of the previous connection; the next
    // sendToTerminal starts a replacement.
    if (receiverThread != null && receiverThread.isAlive()) {
      receiverThread.interrupt();
    }
  }

  private void notifyDelegates(String message) {
    for (Delegate delegate : delegates) {
      delegate.received(message);
    }
  }

  public void addDelegate(Delegate delegate) {
    delegates.add(delegate);
  }

  public void removeDelegate(Delegate delegate) {
    delegates.remove(delegate);
  }

  public void disconnect() {
    // The reader is interrupted before the client disconnects, so its loop ends once its pending
    // wait returns.
    if (receiverThread != null && receiverThread.isAlive()) {
      receiverThread.interrupt();
    }
    terminalClient.disconnect();
  }

  @Override
  public void received(String message) {
    for (Delegate delegate : delegates) {
      delegate.received(message);
    }
  }

  @Override
  public void connectionFailed() {
    for (Delegate delegate : delegates) {
      delegate.connectionFailed();
    }
  }

  @Override
  public void connectionLost() {
    for (Delegate delegate : delegates) {
      delegate.connectionLost();
    }
  }

  @Override
  public void t2Timeout() {
    for (Delegate delegate : delegates) {
      delegate.t2Timeout();
    }
  }

  @Override
  public void connected() {
    for (Delegate delegate : delegates) {
      delegate.connected();
    }
  }
}
