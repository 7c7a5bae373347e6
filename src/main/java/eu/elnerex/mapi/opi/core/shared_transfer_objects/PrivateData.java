/*
 * Maps the optional PrivateData XML element, with each field annotated for both Simple XML and
 * JAXB. The class mainly carries data. The customised Lombok builder adds helpers that turn core
 * request types into transfer objects: germanEichreicht and eReceiptAdditionalText both append to
 * one shared additionalText list, and preAuthReferenceRequest converts the other way.
 */
package eu.elnerex.mapi.opi.core.shared_transfer_objects;

import eu.elnerex.mapi.core.payment.GermanEichrecht;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;
import eu.elnerex.mapi.opi.core.preAuthorisation.PreAuthReference;
import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;
import eu.elnerex.mapi.opi.nl.transfer_objects.AdditionalText;
import eu.elnerex.mapi.opi.nl.transfer_objects.AdditionalTextType;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceiptAdditionalText;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceiptDeviceTarget;
import eu.elnerex.mapi.opi.nl.transfer_objects.MinimumDeliveryAmount;
import eu.elnerex.mapi.opi.nl.transfer_objects.TokenItem;
import eu.elnerex.mapi.opi.nl.transfer_objects.Window;
import eu.elnerex.mapi.opi.nl.util.MinimumDeliveryAmountConverter;

import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.apache.commons.lang3.ObjectUtils;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.ElementList;
import hidden.org.simpleframework.xml.convert.Convert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Accessors(fluent = true)
public class PrivateData {

  @Element(name = "TokenItem", required = false)
  @XmlElement(name = "TokenItem")
  private TokenItem tokenItem;

  @Element(name = "Silent", required = false)
  @XmlElement(name = "Silent")
  private String silent;

  /**
   * On the Simple XML side, this field is written and read through MinimumDeliveryAmountConverter
   * rather than by default element mapping.
   */
  @Element(name = "MinimumDeliveryAmount", required = false)
  @XmlElement(name = "MinimumDeliveryAmount")
  @Convert(MinimumDeliveryAmountConverter.class)
  private MinimumDeliveryAmount minimumDeliveryAmount;

  @Element(name = "PreAuthReference", required = false)
  @XmlElement(name = "PreAuthReference")
  private PreAuthReference preAuthReference;

  @Element(name = "Environment", required = false)
  @XmlElement(name = "Environment")
  private String environment;

  /**
   * Inline lists place each entry directly as a repeated AdditionalText element with no wrapper
   * element. Eichrecht and e-receipt entries can both end up here.
   */
  @ElementList(required = false, inline = true, entry = "AdditionalText")
  @XmlElement(name = "AdditionalText")
  private List<EReceiptAdditionalText> additionalText;

  @ElementList(required = false, inline = true, entry = "Window")
  @XmlElement(name = "Window")
  private List<Window> window;

  @Element(name = "ReasonCode", required = false)
  @XmlElement(name = "ReasonCode")
  private String reasonCode;

  @Element(name = "CardToken", required = false)
  @XmlElement(name = "CardToken")
  private String cardToken;

  @Element(name = "CardTokenChecksum", required = false)
  @XmlElement(name = "CardTokenChecksum")
  private String cardTokenChecksum;

  @Element(name = "MerchantEmailAddress", required = false)
  @XmlElement(name = "MerchantEmailAddress")
  private String merchantEmailAddress;

  @Element(name = "CustomerEmailAddress", required = false)
  @XmlElement(name = "CustomerEmailAddress")
  private String customerEmailAddress;

  /**
   * Returns an empty Optional when no reference is set; otherwise it copies version and
   * authReference into a core PreAuthReferenceRequest.
   */
  public Optional<PreAuthReferenceRequest> preAuthReferenceRequest() {
    if (ObjectUtils.isEmpty(preAuthReference)) {
      return Optional.empty();
    }
    return Optional.of(new PreAuthReferenceRequest(preAuthReference.version(), preAuthReference.authReference()));
  }

  public static class PrivateDataBuilder {

    /**
     * Convenience overload that builds the MinimumDeliveryAmount from a currency code and an
     * amount instead of taking a ready object.
     */
    public PrivateDataBuilder minimumDeliveryAmount(String currencyCode, BigDecimal value) {
      this.minimumDeliveryAmount = new MinimumDeliveryAmount(currencyCode, value);
      return this;
    }

    /**
     * Adds one entry of type OCMF with processing step GermanEichrecht, aimed at the e-receipt
     * server with target "1". It has two text lines: the public key labelled with PUBLIC_KEY's
     * description, then the signed meter value labelled with SIGNED_METER_VALUE's description.
     */
    public PrivateDataBuilder germanEichreicht(GermanEichrecht germanEichrecht) {
      // Runs even when germanEichrecht is empty, so the list exists afterwards either way.
      initialiseAdditionalText();
      if (ObjectUtils.isNotEmpty(germanEichrecht)) {
        List<AdditionalText> textList = new ArrayList<>();
        textList.add(new AdditionalText(germanEichrecht.publicKey(), AdditionalTextType.PUBLIC_KEY.description()));
        textList.add(new AdditionalText(germanEichrecht.signedMeterValue(), AdditionalTextType.SIGNED_METER_VALUE.description()));
        this.additionalText.add(EReceiptAdditionalText.builder()
            .text(textList)
            .type("OCMF")
            .deviceTarget(new EReceiptDeviceTarget(DeviceTarget.E_RECEIPT_SERVER, "1"))
            .processingStep("GermanEichrecht")
            .build());
      }
      return this;
    }

    /**
     * Each request becomes one Information entry; for example, a request with texts "A" and "B"
     * yields one entry with two untyped AdditionalText lines. Its processing step comes from the
     * request's placement value.
     */
    public PrivateDataBuilder eReceiptAdditionalText(List<EReceiptAdditionalTextRequest> eReceiptAdditionalText) {
      initialiseAdditionalText();
      if (ObjectUtils.isNotEmpty(eReceiptAdditionalText)) {
        // Appends rather than replaces, so entries added earlier by germanEichreicht or by a prior
        // call are kept, in call order.
        this.additionalText.addAll(eReceiptAdditionalText.stream()
            .map(additionalTextRequest -> EReceiptAdditionalText.builder()
                .text(additionalTextRequest.text().stream()
                    .map(text -> new AdditionalText(text, null)).collect(Collectors.toList()))
                .type("Information")
                .deviceTarget(new EReceiptDeviceTarget(DeviceTarget.E_RECEIPT_SERVER, "1"))
                .processingStep(additionalTextRequest.eReceiptTextPlacement().value)
                .build())
            .collect(Collectors.toList()));
      }
      return this;
    }

    private void initialiseAdditionalText() {
      // Creates the list only when it is null or empty, so a list already holding entries is kept
      // and appended to.
      if (ObjectUtils.isEmpty(this.additionalText)) {
        this.additionalText = new ArrayList<>();
      }
    }
  }
}
