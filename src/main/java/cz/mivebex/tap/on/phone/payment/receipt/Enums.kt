/*
 * Groups the receipt enums: who a receipt is for, which language it uses, and which named template
 * renders it.
 */
package cz.mivebex.tap.on.phone.payment.receipt

class Enums {

    enum class ReceiptType {
        CUSTOMER,
        MERCHANT
    }

    enum class ReceiptLanguage {
        HU, CZ, SK
    }

    enum class TemplateType(internal val templateName: String) {

        HU_RECEIPT("hu_receipt"),
        CS_RECEIPT("cs_receipt"),
        SK_RECEIPT("sk_receipt")
    }
}
