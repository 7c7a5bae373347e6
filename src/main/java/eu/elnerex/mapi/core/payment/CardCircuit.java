/*
 * Lists card and payment schemes. Each constant carries the display name that toString returns,
 * and from matches incoming text against that name ignoring case. from walks values() in
 * declaration order and falls back to UNKNOWN. @Root from the bundled Simple XML library names the
 * element CardCircuit.
 */
package eu.elnerex.mapi.core.payment;

import hidden.org.simpleframework.xml.Root;

@Root(name="CardCircuit")
public enum CardCircuit {
    GERMAN_DEBIT_ELV("GermanDebitELV"),
    GERMAN_DEBIT_OLV("GermanDebitOLV"),
    GERMAN_DEBIT_POZ("GermanDebitPOZ"),
    GERMAN_DEBIT_EC_CASH("GermanDebitEcCash"),
    NATIONAL_DEBIT("NationalDebit"),
    GIRO_CARD_ELV("girocardELV"),
    GIRO_CARD_OLV("girocardOLV"),
    GIRO_CARD("girocard"),
    GELDKARTE("Geldkarte"),
    EURO_CARD("EuroCard"),
    MASTER_CARD("MasterCard"),
    AMEX("Amex"),
    VISA("VISA"),
    VPAY("VPAY"),
    DINERS("Diners"),
    JCB("JCB"),
    CUP("CUP"),
    MAESTRO("Maestro"),
    PAYBACK("Payback"),
    COMFORT_CARD("ComfortCard"),
    YAPTIAL("Yapital"),
    CASH("Cash"),
    ALIPAY("Alipay"),
    BAR("Bar"),
    PBPAY("PBPAY"),
    MY_CARD_4U("MyCard4u"),
    PONTOS_GIFT_CARD("PontosGiftCard"),
    TELE_CASH_GIFT_CARD("TeleCashGiftCard"),
    EPAY_GIFT_CARD("EpayGiftCard"),
    DKV("DKV"),
    NOVOFLEET("Novofleet"),
    UTA("UTA"),
    UTA_FULL_SELECT("UTA Ful Select"),
    ROUTEX("Routex"),
    LOG_PAY("LogPay"),
    ROADRUNNER("Roadrunner"),
    VIEL("viel"),
    MAES("maes"),
    ECMC("ecmc"),
    DC("dc"),
    GERMAN_EC_CARD("GermanECcard"),
    /**
     * Shares the text "Geldkarte" with GELDKARTE above; because from stops at the first match in
     * declaration order, from("Geldkarte") always returns GELDKARTE and never this constant.
     */
    GELD_KARTE("Geldkarte"),

    AKZENTA("Akzenta"),
    ALL_CASH("Allcash"),
    ALLIANZCARD("Allianzcard"),
    BAY_WA("BayWa"),
    BOECKER("Boecker"),
    BREUNINGER_EXTERN("BreuningerExtern"),
    BREUNINGER("Breuninger"),
    BSW("BSW"),
    BWE("BWE"),
    CARD_PAY_BONUS("CardPayBonus"),
    CARD_TECH("CardTech"),
    CAST("CAST"),
    CAST_BONUS("CASTBonus"),
    CONRAD("Conrad"),
    DANKORT("Dankort"),
    DOUGLAS("Douglas"),
    DRESDNER_PLUS("DresdnerPlus"),
    EAPS("EAPS"),
    EURO_SHELL_CRT("euroShell CRT"),
    EURO_SHELL_PRIVAT("euroShell Privat"),
    E_VOUCHER("EVoucher"),
    FAMILY_DENT("Family dent"),
    FRAENKY_NORIS("Fraenky-Noris"),
    GDP("GDP"),
    HAGEBAU("Hagebau"),
    HAPPY_DIGIT("HappyDigit"),
    HEM("HEM"),
    HERKULES("Herkules"),
    HORNBACH("Hornbach"),
    HORNBACH_GUTSCHEINKARTE("HornbachGutscheinkarte"),
    HORNBACH_PROFI_CARD("HornbachProfiCard"),
    HORNBACH_PROJEKT_WELTKARTE("HornbachProjektWeltkarte"),
    IKEA_FAMILY_PLUS("IKEAFamilyPlus"),
    INTERNETCARD_CARD("IntercardCard"),
    POLO("Polo"),
    PRAESENTCARD("Praesentcard"),
    RATENZ("RATENZ"),
    RUEFACH("RUEFACH"),
    SG_CARD("SGCard"),
    SHOPPING_PLUS("ShoppingPlus"),
    S_OLIVER("SOliver"),
    TAX_FREE("TaxFree"),
    VISA_ELEKTRON("VISAElektron"),
    VISA_ELECTRON("VISA electron"),
    VW_KUNDENCLUB("VWKundenclub"),
    WESTFALEN("Westfalen"),

    BANK_TRANSFER("BankTransfer"),

    GERMAN_DEBIT_ELV_FALLBACK("GermanDebitELVFallback"),
    GIRO_CARD_ELV_FALLBACK("girocardELVFallback"),
    EURO_CARD_FALLBACK("EuroCardFallback"),
    MASTER_CARD_FALLBACK("MasterCardFallback"),
    AMEX_FALLBACK("AmexFallback"),
    VISA_FALLBACK("VISAFallback"),
    DINERS_FALLBACK("DinersFallback"),
    JCB_FALLBACK("JCBFallback"),

    /**
     * The value from returns for null input and for any text that matches no display name, as well
     * as for "unknown" itself.
     */
    UNKNOWN("Unknown"),
    OTHER("Other")
    ;

    /**
     * Separate from Enum.name(), which still returns the Java identifier such as GERMAN_DEBIT_ELV,
     * while this field holds the display text such as "GermanDebitELV".
     */
    private String name;

    CardCircuit(String name) {
        this.name = name;
    }

    /**
     * Example: from("visa electron") skips VISA because "VISA" differs, and it returns
     * VISA_ELECTRON; from("VISAElektron") returns VISA_ELEKTRON. Names with spaces, such as "UTA
     * Ful Select", must match including the space.
     */
    public static CardCircuit from(String cardCircuitName) {

        if (cardCircuitName != null) {
            for (CardCircuit cc : CardCircuit.values()) {
                if (cardCircuitName.equalsIgnoreCase(cc.name)) {
                    return cc;
                }
            }
        }
        return CardCircuit.UNKNOWN;
    }

    @Override
    public final String toString() {
        return this.name;
    }

}
