// Stand-in for the PDF creator library's com.tejpratapsingh.pdfcreator.utils.PDFUtil (not on Maven Central):
// renders the HTML into the PDF file with openhtmltopdf (jsoup parses the HTML into a DOM first) and reports the
// outcome to the listener. Works synchronously on the calling thread.
package com.tejpratapsingh.pdfcreator.utils;

import android.content.Context;
import android.print.PDFPrint;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

public class PDFUtil {

    public static void generatePDFFromHTML(Context context, File file, String pdfHtml,
                                           PDFPrint.OnPDFPrintListener onPDFPrintListener) {
        try (OutputStream out = new FileOutputStream(file)) {
            PdfRendererBuilder builder = new PdfRendererBuilder();
            builder.withW3cDocument(new W3CDom().fromJsoup(Jsoup.parse(pdfHtml)), null);
            builder.toStream(out);
            builder.run();
        } catch (Exception e) {
            onPDFPrintListener.onError(e);
            return;
        }
        onPDFPrintListener.onSuccess(file);
    }
}
