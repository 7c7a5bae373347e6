/*
 * STAND-IN for the payment (card) terminal. Not the real device and not derived from its software:
 * a small TCP server on this machine that speaks the OPI framing the SDK uses (4-byte big-endian
 * length + UTF-8 XML) so the SDK's OPI-DE and OPI-NL code can run against it. Every answer is
 * computed from the request and from a journal of what happened before (running STAN and receipt
 * number, approval codes, receipts, reversal/repeat/reprint/reconciliation); error modes (busy,
 * technical failure, dropped connection) and a delay come from its settings.
 */
package stub.terminal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in payment terminal. {@code new TerminalStub(settings).start()} binds and returns the port;
 * {@link #stop()} closes it; {@link #set(String, String)} changes a setting while it runs. Settings
 * are the {@code terminal.*} keys listed in {@link #DEFAULTS}.
 */
public final class TerminalStub {

    static final String NS = "http://www.nrf-arts.org/IXRetail/namespace";
    private static final Object EOF = new Object();
    /** Put into a running card check's queue by an AbortRequest that came over another connection. */
    private static final Object ABORT = new Object();
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Pause before each message sent: the SDK arms its wait after writing. */
    private static final long REPLY_PAUSE_MS = 100;

    /** Every setting with its default. */
    public static final Map<String, String> DEFAULTS = new LinkedHashMap<>();
    static {
        String[] d = {
            "terminal.host", "localhost",          // bind address (loopback)
            "terminal.port", "20002",              // channel 0; 0 = any free port
            "terminal.dialect", "de",              // de|nl, used when a request does not show it
            "terminal.socketMode", "single",       // OPI-NL only: single|dual
            "terminal.devicePort", "20007",        // OPI-NL dual socket: the SDK's listening port for DeviceRequests
            "terminal.id", "52000001",
            "terminal.merchantId", "4711",
            "terminal.acquirerId", "ACQ01",
            "terminal.header", "Stand-in Shop|Main Street 1|110 00 Praha",  // receipt merchant lines, '|' separated
            "terminal.card.pan", "4111111111111111", // printed and answered masked
            "terminal.card.circuit", "VISA",
            "terminal.card.expiry", "1227",
            "terminal.card.aid", "A0000000031010",
            "terminal.card.uid", "04A1B2C3D4E5F6",
            "terminal.currency", "EUR",            // when the request names none
            "terminal.declineLimit", "1000.00",    // amounts above it are declined
            "terminal.stan", "1",                  // first STAN
            "terminal.mode", "normal",             // normal|busy|failure|drop
            "terminal.mode.requests", "",          // RequestTypes the mode applies to (comma list); empty = all
            "terminal.mode.times", "-1",           // how many matching requests get the mode; -1 = all
            "terminal.delayMs", "0",               // delay before each final answer
            "terminal.log", "false",               // print every frame to stderr
        };
        for (int i = 0; i < d.length; i += 2) DEFAULTS.put(d[i], d[i + 1]);
    }

    private final Properties settings = new Properties();
    private final List<Tx> journal = new ArrayList<>();
    private List<String> lastReport;
    private int stan = -1;
    private int receiptNo;
    private int deviceId;
    private int shift = 1;
    private int modeUsed;
    private ServerSocket server;
    /** The connection whose OPI-NL card check is running, while it runs. */
    private volatile Session checking;

    public TerminalStub(Properties settings) {
        this.settings.putAll(settings);
    }

    /** Binds terminal.host:terminal.port, serves connections on daemon threads, returns the bound port. */
    public synchronized int start() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName(s("terminal.host")), i("terminal.port")));
        final ServerSocket ss = server;
        thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket c = ss.accept();
                    thread(() -> serve(c), "terminal-stub-connection");
                } catch (IOException e) {
                    return;
                }
            }
        }, "terminal-stub-accept");
        return server.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    /** Changes a setting while running; changing a terminal.mode* key restarts the mode count. */
    public synchronized void set(String key, String value) {
        settings.setProperty(key, value);
        if (key.startsWith("terminal.mode")) modeUsed = 0;
    }

    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        String file = args.length > 0 ? args[0] : System.getProperty("terminal.config");
        if (file != null) {
            try (Reader r = new FileReader(file, StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        for (String k : System.getProperties().stringPropertyNames()) {
            if (k.startsWith("terminal.")) p.setProperty(k, System.getProperty(k));
        }
        TerminalStub t = new TerminalStub(p);
        int port = t.start();
        System.out.println("Terminal stand-in listening on " + t.s("terminal.host") + ":" + port);
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- connection

    /** One SDK connection: frames read on a thread into a queue, answers written in order. */
    private final class Session {
        final Socket socket;
        final OutputStream out;
        final BlockingQueue<Object> in = new LinkedBlockingQueue<>();
        boolean nl;
        boolean gone;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }
    }

    private void serve(Socket c) {
        try (c) {
            Session ses = new Session(c);
            InputStream is = c.getInputStream();
            thread(() -> readFrames(is, ses.in, Integer.MAX_VALUE), "terminal-stub-reader");
            while (!ses.gone) {
                Object o = ses.in.take();
                if (o == EOF) break;
                if (o != ABORT) handle(ses, (Element) o);
            }
        } catch (Exception e) {
            log("connection ended: " + e);
        }
    }

    /** Reads up to max frames (4-byte big-endian byte count + UTF-8 XML) into the queue, then EOF. */
    private void readFrames(InputStream is, BlockingQueue<Object> q, int max) {
        try {
            DataInputStream din = new DataInputStream(is);
            for (int n = 0; n < max; ) {
                int len = din.readInt();
                if (len < 0) break;
                if (len == 0) continue;
                byte[] body = new byte[len];
                din.readFully(body);
                String xml = new String(body, StandardCharsets.UTF_8);
                log("<< " + xml);
                n++;
                try {
                    q.put(parse(xml));
                } catch (Exception e) {
                    log("unparsable frame ignored: " + e);
                }
            }
        } catch (IOException e) {
            // end of stream
        }
        q.add(EOF);
    }

    private void send(Session ses, Document d) throws IOException {
        pause(REPLY_PAUSE_MS);
        write(ses.out, d);
    }

    private void write(OutputStream out, Document d) throws IOException {
        String xml = serialize(d);
        log(">> " + xml);
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        // header and body in one write: the SDK reads the header with a single read of 4 bytes
        byte[] frame = ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    /** Closes the SDK's connection without an answer (reset, as a lost link). */
    private void drop(Session ses) throws IOException {
        ses.socket.setSoLinger(true, 0);
        ses.socket.close();
        ses.gone = true;
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(Session ses, Element req) throws Exception {
        String root = req.getLocalName();
        if (!root.endsWith("Request") || root.equals("DeviceRequest")) return; // stray DeviceResponse etc.
        ses.nl = req.hasAttribute("WorkstationID") ? true
                : req.hasAttribute("WorkStationID") || req.hasAttribute("ElmeTunnelCallback") ? false
                : "nl".equalsIgnoreCase(s("terminal.dialect"));
        String type = req.getAttribute("RequestType");
        String t = norm(type);
        boolean card = root.equals("CardServiceRequest");
        String mode = modeFor(type);
        if (mode.equals("busy") || mode.equals("failure")) {
            pause(l("terminal.delayMs"));
            send(ses, errorAnswer(ses, req, mode.equals("busy")));
            return;
        }
        if (mode.equals("drop") && !(card && isPayment(t))) {
            pause(l("terminal.delayMs"));
            drop(ses);
            return;
        }
        Session running = checking;
        if (t.equals("abortrequest") && running != null && running != ses) {
            running.in.add(ABORT);
            send(ses, response(ses, req, "Success"));
        } else if (t.equals("abortrequest")) {
            Document d = response(ses, req, "Failure");
            d.getDocumentElement().setAttribute("ElmeErrorText", "No transaction to abort");
            send(ses, d);
        } else if (t.equals("repeatlastmessage")) {
            repeatLast(ses, req);
        } else if (t.equals("ticketreprint")) {
            reprintTicket(ses, req);
        } else if (t.equals("cardread")) {
            cardRead(ses, req);
        } else if (ses.nl && (t.equals("cardvalidation") || t.equals("carddetection"))) {
            cardCheck(ses, req);
        } else if (card) {
            payment(ses, req, mode.equals("drop"));
        } else if (t.contains("reconciliation")) {
            reconciliation(ses, req, t);
        } else {
            pause(l("terminal.delayMs"));
            Document d = response(ses, req, "Success");
            if (t.startsWith("status")) {
                if (ses.nl) {
                    Element st = add(d.getDocumentElement(), "OverallStatus");
                    add(st, "Identification").setAttribute("TerminalID", s("terminal.id"));
                    add(st, "TerminalStatus").setTextContent("Idle");
                }
                else d.getDocumentElement().setAttribute("TerminalState", "Idle");
            }
            send(ses, d);
        }
    }

    private static boolean isPayment(String t) {
        return !Arrays.asList("abortrequest", "repeatlastmessage", "ticketreprint", "cardread").contains(t);
    }

    /** The error mode this request gets ("normal" when none); counts the use. */
    private synchronized String modeFor(String type) {
        String mode = s("terminal.mode").trim().toLowerCase();
        if (mode.equals("normal")) return mode;
        String only = s("terminal.mode.requests");
        if (!only.isBlank() && Arrays.stream(only.split(",")).map(TerminalStub::norm).noneMatch(norm(type)::equals)) {
            return "normal";
        }
        int times = i("terminal.mode.times");
        if (times >= 0 && modeUsed >= times) return "normal";
        modeUsed++;
        return mode;
    }

    private Document errorAnswer(Session ses, Element req, boolean busy) {
        Document d = response(ses, req, busy ? "Busy" : "Failure");
        Element r = d.getDocumentElement();
        String code = busy ? "508" : "529";
        r.setAttribute("ElmeErrorCode", code);
        r.setAttribute("ElmeErrorText", busy ? "Terminal busy" : "Technical error");
        if (busy && !r.getLocalName().equals("CardServiceResponse")) r.setAttribute("TerminalState", "Busy");
        if (r.getLocalName().equals("CardServiceResponse") && !ses.nl) add(r, "PrivateData").setTextContent("answer-code=" + code);
        return d;
    }

    // ---------------------------------------------------------------- payments

    /** One journal entry: a payment, refund, reversal, ... as the terminal processed it. */
    private static final class Tx {
        String requestId, type, workstation, result, stan, receipt, currency, approval, time;
        String pan, circuit, expiry, answerCode, returnCode, errorCode, errorText, origStan, tokenPurpose, token;
        BigDecimal amount;
        boolean reversed, closed;
        Tx original;
        List<String> merchant = List.of(), customer = List.of();
    }

    private void payment(Session ses, Element req, boolean dropAfter) throws Exception {
        String type = req.getAttribute("RequestType");
        String t = norm(type);
        Tx tx = new Tx();
        tx.requestId = req.getAttribute("RequestID");
        tx.type = type;
        tx.workstation = workstation(ses, req);
        Element total = child(req, "TotalAmount");
        tx.amount = total == null || total.getTextContent().isBlank() ? null
                : new BigDecimal(total.getTextContent().trim()).setScale(2, RoundingMode.HALF_UP);
        tx.currency = total != null && total.hasAttribute("Currency") ? total.getAttribute("Currency") : s("terminal.currency");
        Element cv = child(req, "CardValue");
        Element pan = cv == null ? null : child(cv, "CardPAN");
        // Card data is not read from a card here. The PAN comes from the request's CardValue or
        // the terminal.card.pan setting, and expiry and circuit come from the request or settings
        // in the same way, whereas a real terminal reads them from the card presented.
        tx.pan = mask(pan != null ? pan.getTextContent().trim() : s("terminal.card.pan"));
        Element expiry = cv == null ? null : child(cv, "ExpiryDate");
        tx.expiry = expiry != null ? expiry.getTextContent().trim() : s("terminal.card.expiry");
        Element circuits = child(req, "CardCircuitCollection");
        Element circuit = circuits == null ? null : child(circuits, "CardCircuit");
        tx.circuit = circuit != null ? circuit.getTextContent().trim() : s("terminal.card.circuit");
        tx.time = LocalDateTime.now().format(TS);
        tx.result = "Success";
        synchronized (this) {
            if (t.contains("reversal")) {
                Element ot = child(req, "OriginalTransaction");
                String origStan = ot == null ? "" : ot.getAttribute("STAN");
                Element ext = ot == null ? null : child(ot, "PrivateData");
                ext = ext == null ? null : child(ext, "ExternalTransaction");
                String aid = ot == null ? "" : !ot.getAttribute("AID").isEmpty() ? ot.getAttribute("AID")
                        : ext != null ? ext.getAttribute("AID") : "";
                Tx orig = findOriginal(origStan, aid);
                if (orig == null) {
                    decline(tx, "570", "Original transaction not found");
                } else if (orig.reversed) {
                    decline(tx, "570", "Original transaction already reversed");
                } else if (tx.amount != null && tx.amount.compareTo(orig.amount == null ? BigDecimal.ZERO : orig.amount) != 0) {
                    decline(tx, "582", "Amount differs from the original transaction");
                } else {
                    tx.original = orig;
                    tx.amount = orig.amount;
                    tx.currency = orig.currency;
                    tx.pan = orig.pan;
                    tx.circuit = orig.circuit;
                    tx.expiry = orig.expiry;
                }
                tx.origStan = orig != null ? orig.stan : origStan;
            } else if (tx.amount != null && tx.amount.compareTo(new BigDecimal(s("terminal.declineLimit"))) > 0) {
                // Apart from error modes, aborts and unmatched reversals, a payment is declined
                // only when its amount exceeds terminal.declineLimit, whereas a real terminal's
                // decline comes from the card check or the issuer's authorisation.
                decline(tx, "512", "Declined: amount over limit");
                tx.returnCode = "05";
            }
            if (stan < 0) stan = i("terminal.stan");
            tx.stan = String.format("%06d", stan++);
            tx.receipt = String.format("%04d", ++receiptNo);
            if (tx.result.equals("Success")) {
                tx.answerCode = "000";
                tx.returnCode = "00";
                // The approval code is computed locally as the first three bytes of a SHA-256 hash
                // of terminal ID, STAN, amount and request ID, giving six uppercase hex
                // characters. No host is contacted, unlike a real terminal, which receives the
                // approval code from the authorisation. The answer still marks it
                // AuthorisationType Online.
                tx.approval = HexFormat.of().formatHex(sha256(s("terminal.id") + tx.stan + tx.amount + tx.requestId), 0, 3).toUpperCase();
                if (tx.original != null) tx.original.reversed = true;
            }
            tx.merchant = receipt(tx, "MERCHANT COPY");
            tx.customer = receipt(tx, "CUSTOMER COPY");
            journal.add(tx);
        }
        if (dropAfter) { // processed, but the answer never reaches the SDK
            pause(l("terminal.delayMs"));
            drop(ses);
            return;
        }
        String step = device(ses, req, "CashierDisplay", null,
                List.of(label(tx) + " " + tx.currency + " " + (tx.amount == null ? "" : tx.amount), "Present card"));
        if (step.equals("ack")) step = printReceipts(ses, req, tx);
        if (step.equals("ack")) step = waitFor(ses, l("terminal.delayMs"), false);
        if (step.equals("gone")) return;
        if (step.equals("abort")) {
            synchronized (this) {
                if (tx.original != null) tx.original.reversed = false;
                decline(tx, "505", "Aborted");
                tx.result = "Aborted";
                tx.approval = null;
                tx.returnCode = null;
                tx.merchant = receipt(tx, "MERCHANT COPY");
                tx.customer = receipt(tx, "CUSTOMER COPY");
            }
        }
        Document d = response(ses, req, tx.result);
        addTx(ses, d.getDocumentElement(), tx);
        send(ses, d);
    }

    private static void decline(Tx tx, String code, String text) {
        tx.result = "Failure";
        tx.answerCode = code;
        tx.errorCode = code;
        tx.errorText = text;
    }

    /** The original for a reversal: by STAN (leading zeros ignored), else by approval code, else the last approved payment. */
    private Tx findOriginal(String origStan, String aid) {
        for (int k = journal.size() - 1; k >= 0; k--) {
            Tx c = journal.get(k);
            if (!c.result.equals("Success") || norm(c.type).contains("reversal")) continue;
            boolean byStan = !origStan.isBlank() && strip0(origStan).equals(strip0(c.stan));
            boolean byAid = origStan.isBlank() && !aid.isBlank() && aid.equalsIgnoreCase(c.approval);
            if (byStan || byAid || (origStan.isBlank() && aid.isBlank())) return c;
        }
        return null;
    }

    private String printReceipts(Session ses, Element req, Tx tx) throws Exception {
        String step = device(ses, req, "Printer", "MerchantReceipt", tx.merchant);
        if (!step.equals("ack")) return step;
        return device(ses, req, ses.nl ? "Printer" : "PrinterReceipt", null, tx.customer);
    }

    private List<String> receipt(Tx tx, String copy) {
        List<String> l = new ArrayList<>();
        l.add(copy);
        l.add(label(tx));
        l.add("Date: " + tx.time.replace('T', ' '));
        l.add("Terminal-ID: " + s("terminal.id"));
        l.add("Merchant-ID: " + s("terminal.merchantId"));
        l.add("STAN: " + tx.stan);
        l.add("Receipt: " + tx.receipt);
        if (tx.origStan != null && !tx.origStan.isBlank()) l.add("Orig. STAN: " + tx.origStan);
        l.add(tx.circuit);
        l.add("PAN: " + tx.pan);
        l.add("EMV-AID: " + s("terminal.card.aid"));
        if (tx.amount != null) l.add("Amount: " + tx.currency + " " + tx.amount);
        if (tx.approval != null) l.add("Approval code: " + tx.approval);
        l.add(tx.result.equals("Success") ? "APPROVED" : "NOT APPROVED: " + tx.errorText);
        l.add("Answer code: " + tx.answerCode);
        l.add("--------------------------------");
        l.addAll(Arrays.asList(s("terminal.header").split("\\|")));
        return l;
    }

    private static String label(Tx tx) {
        String t = norm(tx.type);
        return t.contains("reversal") ? "REVERSAL" : t.contains("refund") ? "REFUND"
                : t.equals("cardpayment") ? "SALE" : tx.type.toUpperCase();
    }

    /** Terminal, Tender, CardValue and PrivateData of a journal entry, onto a CardServiceResponse. */
    private void addTx(Session ses, Element r, Tx tx) {
        if (tx.errorCode != null) {
            r.setAttribute("ElmeErrorCode", tx.errorCode);
            r.setAttribute("ElmeErrorText", tx.errorText);
        }
        Element term = child(r, "Terminal");
        term.setAttribute("STAN", tx.stan);
        Element tender = add(r, "Tender");
        if (ses.nl) tender.setAttribute("LanguageCode", "en");
        if (tx.amount != null) {
            Element ta = add(tender, "TotalAmount");
            ta.setAttribute("Currency", tx.currency);
            ta.setTextContent(tx.amount.toPlainString());
        }
        Element a = add(tender, "Authorisation");
        a.setAttribute("AcquirerID", s("terminal.acquirerId"));
        a.setAttribute("Merchant", s("terminal.merchantId"));
        a.setAttribute("CardPAN", tx.pan);
        a.setAttribute("MaskedCardNumber", tx.pan);
        a.setAttribute("CardCircuit", tx.circuit);
        a.setAttribute("TimeStamp", tx.time);
        a.setAttribute("ReceiptNumber", tx.receipt);
        a.setAttribute("ReceiptCopies", "1");
        a.setAttribute("AuthorisationType", "Online");
        if (tx.returnCode != null) a.setAttribute("ReturnCode", tx.returnCode);
        if (tx.approval != null) {
            a.setAttribute("ApprovalCode", tx.approval);
            a.setAttribute("ActionCode", "000");
        }
        Element cv = add(r, "CardValue");
        add(cv, "CardCircuit").setTextContent(tx.circuit);
        add(cv, "ExpiryDate").setTextContent(tx.expiry);
        if (ses.nl) { // OPI-NL: one PrivateData of elements only (no answer-code text), and only when there is one
            if (tx.token != null) {
                Element item = add(add(r, "PrivateData"), "TokenItem");
                item.setAttribute("TokenPurpose", tx.tokenPurpose);
                item.setAttribute("Token", tx.token);
            }
            return;
        }
        add(r, "PrivateData").setTextContent("answer-code=" + tx.answerCode);
        if (tx.result.equals("Success")) {
            add(add(r, "PrivateData"), "CardHolderAuthentication").setTextContent("PIN");
        }
    }

    /**
     * OPI-NL CardValidation / CardDetection: the card is read, nothing is paid, printed or
     * journaled. A TokenItem in the request's PrivateData gets a token derived from the card and the
     * purpose; POSdata IncludeFlexo="true" gets the card UID in Flexo/Param. An AbortRequest during
     * the delay, on this connection or another, ends it Aborted.
     */
    private void cardCheck(Session ses, Element req) throws Exception {
        checking = ses;
        String step = waitFor(ses, l("terminal.delayMs"), false);
        checking = null;
        if (step.equals("gone")) return;
        Tx tx = new Tx();
        tx.requestId = req.getAttribute("RequestID");
        tx.type = req.getAttribute("RequestType");
        tx.pan = mask(s("terminal.card.pan"));
        tx.circuit = s("terminal.card.circuit");
        tx.expiry = s("terminal.card.expiry");
        tx.time = LocalDateTime.now().format(TS);
        tx.result = step.equals("abort") ? "Aborted" : "Success";
        synchronized (this) {
            if (stan < 0) stan = i("terminal.stan");
            tx.stan = String.format("%06d", stan++);
        }
        Element pd = child(req, "PrivateData");
        Element item = pd == null ? null : child(pd, "TokenItem");
        if (item != null && step.equals("ack")) {
            tx.tokenPurpose = item.getAttribute("TokenPurpose");
            tx.token = HexFormat.of().formatHex(sha256(s("terminal.card.pan") + "|" + tx.tokenPurpose + "|" + s("terminal.id"))).toUpperCase();
        }
        Document d = response(ses, req, tx.result);
        Element r = d.getDocumentElement();
        addTx(ses, r, tx);
        Element pos = child(req, "POSdata");
        if (pos != null && Boolean.parseBoolean(pos.getAttribute("IncludeFlexo"))) {
            Element param = add(add(r, "Flexo"), "Param");
            param.setAttribute("Name", "CardUID");
            param.setTextContent(s("terminal.card.uid"));
        }
        send(ses, d);
    }

    // ---------------------------------------------------------------- journal-based requests

    private void repeatLast(Session ses, Element req) throws Exception {
        Tx last;
        synchronized (this) {
            last = journal.isEmpty() ? null : journal.get(journal.size() - 1);
        }
        pause(l("terminal.delayMs"));
        if (last == null) {
            Document d = response(ses, req, "Failure");
            d.getDocumentElement().setAttribute("ElmeErrorText", "No previous transaction");
            if (!ses.nl) add(d.getDocumentElement(), "PrivateData").setTextContent("answer-code=513");
            send(ses, d);
            return;
        }
        Document d = response(ses, req, "Success");
        Element r = d.getDocumentElement();
        addTx(ses, r, last);
        // the outer answer succeeded; the original's error is carried by OriginalHeader and ElmeError*
        Element oh = add(r, "OriginalHeader");
        oh.setAttribute("RequestID", last.requestId);
        oh.setAttribute("RequestType", last.type);
        oh.setAttribute("WorkstationID", last.workstation);
        oh.setAttribute("OverallResult", last.result);
        send(ses, d);
    }

    private void reprintTicket(Session ses, Element req) throws Exception {
        Tx last;
        synchronized (this) {
            last = journal.isEmpty() ? null : journal.get(journal.size() - 1);
        }
        String step = "ack";
        if (last != null) {
            step = device(ses, req, "Printer", "MerchantReceipt", withDuplicate(last.merchant));
            if (step.equals("ack")) step = device(ses, req, ses.nl ? "Printer" : "PrinterReceipt", null, withDuplicate(last.customer));
        }
        if (step.equals("gone")) return;
        pause(l("terminal.delayMs"));
        Document d = response(ses, req, last != null ? "Success" : "Failure");
        if (last == null) {
            d.getDocumentElement().setAttribute("ElmeErrorCode", "513");
            d.getDocumentElement().setAttribute("ElmeErrorText", "No ticket to reprint");
        }
        send(ses, d);
    }

    private static List<String> withDuplicate(List<String> lines) {
        List<String> l = new ArrayList<>(lines);
        l.add(1, "DUPLICATE");
        return l;
    }

    private void cardRead(Session ses, Element req) throws Exception {
        pause(l("terminal.delayMs"));
        String fullPan = s("terminal.card.pan");
        String expiry = s("terminal.card.expiry");
        Document d = response(ses, req, "Success");
        Element r = d.getDocumentElement();
        Element cv = add(r, "CardValue");
        add(cv, "CardCircuit").setTextContent(s("terminal.card.circuit"));
        add(cv, "ExpiryDate").setTextContent(expiry);
        String yymm = expiry.length() == 4 ? expiry.substring(2) + expiry.substring(0, 2) : expiry;
        add(cv, "Track2").setTextContent(";" + mask(fullPan) + "=" + yymm + "101?");
        Element pd = child(req, "PrivateData");
        Element read = pd == null ? null : child(pd, "CardRead");
        Element hash = read == null ? null : child(read, "HashAlgorithm");
        if (hash != null) {
            String alg = hash.getTextContent().trim();
            byte[] h;
            try {
                h = MessageDigest.getInstance(alg).digest(fullPan.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                h = sha256(fullPan);
            }
            add(add(r, "PrivateData"), "HashData").setTextContent(HexFormat.of().formatHex(h).toUpperCase());
        }
        if (pd != null && child(pd, "NFCData") != null) {
            Element p = add(r, "PrivateData");
            add(add(p, "NFCData"), "UID").setTextContent(s("terminal.card.uid"));
            add(p, "UID").setTextContent(s("terminal.card.uid")); // the SDK's reader takes the element after NFCData
        }
        send(ses, d);
    }

    /** Totals of approved, not reversed, not yet closed transactions; a closure closes them and keeps the report. */
    private void reconciliation(Session ses, Element req, String t) throws Exception {
        if (t.startsWith("ticketreprint")) {
            List<String> report;
            synchronized (this) {
                report = lastReport;
            }
            String step = report == null ? "ack" : device(ses, req, "Printer", null, withDuplicate(report));
            if (step.equals("gone")) return;
            pause(l("terminal.delayMs"));
            send(ses, response(ses, req, report != null ? "Success" : "Failure"));
            return;
        }
        boolean closure = t.contains("closure");
        Map<String, Object[]> totals = new LinkedHashMap<>(); // circuit|currency|type -> {count, sum}
        List<String> report = new ArrayList<>();
        int shiftNo;
        synchronized (this) {
            for (Tx tx : journal) {
                if (tx.closed || !tx.result.equals("Success") || tx.reversed || tx.original != null || tx.amount == null) continue;
                Object[] v = totals.computeIfAbsent(tx.circuit + "|" + tx.currency + "|" + tx.type, k -> new Object[] {0, BigDecimal.ZERO});
                v[0] = (Integer) v[0] + 1;
                v[1] = ((BigDecimal) v[1]).add(tx.amount);
                if (closure) tx.closed = true;
            }
            shiftNo = closure ? shift++ : shift;
            report.add(closure ? "PERIOD CLOSING" : "TRANSACTION OVERVIEW");
            report.add("Date: " + LocalDateTime.now().format(TS).replace('T', ' '));
            report.add("Terminal-ID: " + s("terminal.id"));
            report.add("Shift: " + shiftNo);
            totals.forEach((k, v) -> report.add(k.replace('|', ' ') + " " + v[0] + "x " + v[1]));
            if (totals.isEmpty()) report.add("No transactions");
            if (closure) lastReport = report;
        }
        String step = device(ses, req, "Printer", null, report);
        if (step.equals("gone")) return;
        pause(l("terminal.delayMs"));
        Document d = response(ses, req, "Success");
        Element rec = add(d.getDocumentElement(), "Reconciliation");
        if (ses.nl) {
            add(rec, "ShiftNumber").setTextContent(String.valueOf(shiftNo));
            add(rec, "Status").setTextContent(closure ? "Closed" : "Open");
            rec = add(rec, "CircuitTotals");
        }
        for (Map.Entry<String, Object[]> e : totals.entrySet()) {
            String[] k = e.getKey().split("\\|");
            Element ta = add(rec, ses.nl ? "CircuitTotal" : "TotalAmount");
            ta.setAttribute("CardCircuit", k[0]);
            ta.setAttribute("PaymentType", k[2]);
            ta.setAttribute("NumberPayments", String.valueOf(e.getValue()[0]));
            if (ses.nl) ta = add(ta, "TotalAmount"); // OPI-NL: CircuitTotal holds a TotalAmount element
            ta.setAttribute("Currency", k[1]);
            ta.setTextContent(e.getValue()[1].toString());
        }
        send(ses, d);
    }

    // ---------------------------------------------------------------- device requests

    /**
     * Sends one DeviceRequest Output and waits for the SDK's DeviceResponse: "ack", "abort" (an
     * AbortRequest came instead and was answered), or "gone" (the SDK closed the connection).
     */
    private String device(Session ses, Element req, String target, String ticketType, List<String> lines) throws Exception {
        Document d = doc("DeviceRequest");
        Element r = d.getDocumentElement();
        r.setAttribute("RequestType", "Output");
        r.setAttribute("RequestID", ses.nl ? String.valueOf(nextDeviceId()) : req.getAttribute("RequestID"));
        r.setAttribute(ses.nl ? "WorkstationID" : "WorkStationID", workstation(ses, req));
        Element out = add(r, "Output");
        out.setAttribute("OutDeviceTarget", target);
        if (ses.nl && ticketType != null) out.setAttribute("TicketType", ticketType);
        for (String line : lines) add(out, "TextLine").setTextContent(line);
        if (ses.nl && s("terminal.socketMode").equalsIgnoreCase("dual")) {
            // channel 1: one connection per DeviceRequest to the SDK's listening port, one answer back
            pause(REPLY_PAUSE_MS);
            Socket ds = new Socket();
            ds.connect(new InetSocketAddress(ses.socket.getInetAddress(), i("terminal.devicePort")), 4000);
            write(ds.getOutputStream(), d);
            thread(() -> {
                try (ds) {
                    BlockingQueue<Object> one = new LinkedBlockingQueue<>();
                    readFrames(ds.getInputStream(), one, 1);
                    Object o = one.take();
                    if (o != EOF) ses.in.add(o);
                } catch (Exception ignored) {
                    // device connection ended
                }
            }, "terminal-stub-channel1");
        } else {
            send(ses, d);
        }
        return waitFor(ses, 60_000, true);
    }

    private synchronized int nextDeviceId() {
        return ++deviceId;
    }

    /**
     * Waits up to ms (for a DeviceResponse when untilAck) and gives "ack"; an AbortRequest arriving
     * meanwhile is answered ("abort"); "gone" when the SDK closed the connection.
     */
    private String waitFor(Session ses, long ms, boolean untilAck) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            long left = end - System.currentTimeMillis();
            Object o = left > 0 ? ses.in.poll(left, TimeUnit.MILLISECONDS) : null;
            if (o == null) return "ack";
            if (o == EOF) {
                ses.gone = true;
                return "gone";
            }
            if (o == ABORT) return "abort";
            Element m = (Element) o;
            if (norm(m.getAttribute("RequestType")).equals("abortrequest") && m.getLocalName().endsWith("Request")) {
                send(ses, response(ses, m, "Success"));
                return "abort";
            }
            if (untilAck && m.getLocalName().equals("DeviceResponse")) return "ack";
        }
    }

    // ---------------------------------------------------------------- XML

    /** Answer root for a request (XRequest -> XResponse) echoing RequestType/RequestID/workstation, with the Terminal. */
    private Document response(Session ses, Element req, String overallResult) {
        Document d = doc(req.getLocalName().replace("Request", "Response"));
        Element r = d.getDocumentElement();
        r.setAttribute("RequestType", req.getAttribute("RequestType"));
        r.setAttribute("RequestID", req.getAttribute("RequestID"));
        String ws = workstation(ses, req);
        if (!ws.isEmpty()) r.setAttribute(ses.nl ? "WorkstationID" : "WorkStationID", ws);
        r.setAttribute("OverallResult", overallResult);
        add(r, "Terminal").setAttribute("TerminalID", s("terminal.id"));
        return d;
    }

    private static String workstation(Session ses, Element req) {
        return ses.nl ? req.getAttribute("WorkstationID") : req.getAttribute("WorkStationID");
    }

    private static Document doc(String root) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document d = f.newDocumentBuilder().newDocument();
            d.appendChild(d.createElementNS(NS, root));
            return d;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element add(Element parent, String name) {
        Element e = parent.getOwnerDocument().createElementNS(NS, name);
        parent.appendChild(e);
        return e;
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) return (Element) n;
        }
        return null;
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
    }

    private static String serialize(Document d) {
        try {
            var t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            t.transform(new DOMSource(d), new StreamResult(b));
            return b.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- small helpers

    private String s(String key) {
        synchronized (this) {
            return settings.getProperty(key, DEFAULTS.getOrDefault(key, ""));
        }
    }

    private int i(String key) {
        return Integer.parseInt(s(key).trim());
    }

    private long l(String key) {
        return Long.parseLong(s(key).trim());
    }

    /** RequestType texts compared case-insensitively, ignoring '_', '-' and spaces. */
    private static String norm(String s) {
        return s == null ? "" : s.replaceAll("[\\s_-]", "").toLowerCase();
    }

    private static String strip0(String s) {
        String t = s.trim().replaceFirst("^0+", "");
        return t.isEmpty() ? "0" : t;
    }

    private static String mask(String pan) {
        if (pan.contains("*") || pan.length() <= 4) return pan;
        return "*".repeat(pan.length() - 4) + pan.substring(pan.length() - 4);
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pause(long ms) {
        if (ms <= 0) return;
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void thread(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void log(String m) {
        if (Boolean.parseBoolean(s("terminal.log"))) System.err.println("[terminal-stub] " + m);
    }
}
