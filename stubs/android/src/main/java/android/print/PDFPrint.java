// Stand-in for the PDF creator library's android.print.PDFPrint (the library is not on Maven Central): only the
// listener the app implements.
package android.print;

import java.io.File;

public class PDFPrint {

    public interface OnPDFPrintListener {
        void onSuccess(File file);

        void onError(Exception exception);
    }
}
