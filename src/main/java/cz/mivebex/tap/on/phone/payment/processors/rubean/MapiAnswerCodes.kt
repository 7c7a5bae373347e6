package cz.mivebex.tap.on.phone.payment.processors.rubean

/**
 * Each code repeats the number in its constant's name, except PROCESS_ABORTED (505),
 * PROCESS_ABORTED_CARD_INSERTION_TIMEOUT (524) and OPERATION_NOT_POSSIBLE (999). Codes are unique
 * but not contiguous, so the ordinal does not follow the code from 550 on. An incoming number has
 * to be matched by searching values() for its code, which only works while codes stay unique.
 */
enum class MapiAnswerCodes(internal val code: Int) {
    /**
     * Cancellation: The corresponding process has been aborted. This return code might be used during Blackwall menues.
     * */
    PROCESS_ABORTED_501(501),

    /**
     * Cancellation: The corresponding process has been aborted. This return code might be used during merchant selection if no merchant is selected for which sales is allowed.
     * */
    PROCESS_ABORTED_502(502),

    /** No/Wrong card: no card available when one was expected. This error may occur:
     * At signature prompt, when something was entered on the PINpad, although an empty PIN was expected.
     * During smart card processing. All cases where at least an application was available are listed.
     * */
    CARD_NOT_READABLE_MISSING_CARD_503(503),

    /** System error  The connection to the host could not be established. */
    SYSTEM_ERROR_504(504),

    /** Cancellation: The corresponding process has been aborted. */
    PROCESS_ABORTED(505),

    /** Operation not possible: Technical problems which prohibit the desired operation. An additional error code describes the problem. */
    OPERATION_NOT_POSSIBLE_506(506),

    /** Operation not possible: The maximum number of trials for the transaction requested has been reached. An additional error code describes the problem. */
    OPERATION_NOT_POSSIBLE_507(507),

    /** Temporary busy: MAPI cannot accept requests at the moment since some transaction is already running, or the MAPI application is blocked for some reason.
     *  Additional error texts may be assigned to provide further information.
     */
    TEMPORARY_BUSY_508(508),

    /** Server not active. Depending on the cause, additional error texts may be assigned */
    SERVER_INACTIVE_509(509),

    /** Server active
     * This states that the server is up and running.
     * It does not state anything about the status of MAPI or changes to it.
     * Still, MAPI may be temporarily unavailable
     * (see error code 508)
     */
    SERVER_ACTIVE_510(510),

    /** No/Wrong card: Card reader was not empty ( card inserted), when it was expected to be empty (prior to insertion). */
    CARD_NOT_READABLE_511(511),

    /** No sales occurred. The sale did not get authorized at host.
     * An additional error message can be examined for further information.
     */
    NO_SALES_OCCURRED_512(512),

    /**
     * Operation: Requested feature is not supported or not allowed.
     */
    OPERATION_NOT_POSSIBLE_513(513),

    /**
     * Operation: Since there is an open shift, tickets which do not belong to the open shift cannot be retrieved.
     */
    OPERATION_NOT_POSSIBLE_514(514),

    /* Operation: The system is in shift closed state, thus only shift open and ticket retrieval transaction can be received.
     */
    OPERATION_NOT_POSSIBLE_515(515),

    /**
     * No progress since offline limit exceeded. The timeout on the Blackwall menues has elapsed.
     */
    OFFLINE_LIMIT_EXCEEDED_516(516),

    /**
     * Erroneous till request: The till provided proprietary data that was either not known to MAPI ( wrong structure) or conflicting with MAPI data.
     */
    TILL_REQUEST_ERRONEOUS_517(517),

    /**
     * No successful PIN entry. The user might have been asked for PIN, but entered:
     * Nothing.
     * Something that is not on the Blackwall keypad.
     * A wrong PIN e. g. several times, which on longer customer sequence (like
     * invalid questions from the acquirer) might cause an interruption of the
     * timeout period.
     * Something which is interpreted as a CVM list entry but on PINpad denied
     * by the user.
     * Often the core and Blackwall timeouts run out simultaneously, making it hard
     * to determine exactly what happened.
     */
    PIN_ENTRY_NOT_SUCCESSFUL_518(518),

    /**
     * No or wrong PIN entered: an entry of the PIN was needed but it could not be carried out.
     * The PINpad is not ready or not available.
     */
    PINPAD_NOT_OPERATIONAL_519(519),

    /**
     * No/wrong card: card reader absent or a card reader other than the external eis actAS card reader has been configured.
     */
    CARD_READER_NOT_CONFIGURED_520(520),

    /**
     * Card reader not operational.
     */
    CARD_READER_NOT_OPERATIONAL_521(521),

    /**
     * User error: The card is either locked or it is not readable for any other reason.
     * In practice only a smart card should be blockable.
     */
    CARD_NOT_READABLE_522(522),

    /** Operation not possible: Unclear card situation. */
    PROCESS_ABORTED_523(523),

    /**
     * User error: No card inserted or card has not been inserted correctly.
     */
    PROCESS_ABORTED_CARD_INSERTION_TIMEOUT(524),

    /**
     * Cancellation: The corresponding process has been aborted. A card has been inserted that is unknown to the terminal.
     */
    PROCESS_ABORTED_525(525),

    /**
     * Cancellation: The corresponding process has been aborted
     * MAPI or barlist file is missing, corrupt or check summed wrong.
     * Communication problems to the core terminal
     */
    PROCESS_ABORTED_526(526),

    /**
     * Operation not possible: Barlist download failed. Affects especially the signature update transaction.
     */
    OPERATION_NOT_POSSIBLE_527(527),

    /**
     * Operation not possible: : An incoming message and the actual messages of MAPI are out of sync ( mainly hbci).
     */
    OPERATION_NOT_POSSIBLE_528(528),

    /**
     * Software error.
     */
    SYSTEM_ERROR_529(529),

    /**
     * Wrong script synchronization
     */
    SYSTEM_ERROR_530(530),

    /**
     * One or more mandatory data required for a transaction are missing.
     * If an error occurs in the input XML file itself that prevents its proper
     * parsing this error cannot be returned.
     */
    SYSTEM_ERROR_531(531),
    /**
     * The requested card detector is not implemented for the requested device.
     */
    SYSTEM_ERROR_532(532),

    /**
     * The requested card detector is not implemented for the requested device.
     */
    SYSTEM_ERROR_533(533),

    /**  An error occurred when trying to query a system property. */
    SYSTEM_ERROR_534(534),

    /**  Supervised transport stream -failed with unknown reason (possibly IO error)  */
    SYSTEM_ERROR_535(535),

    /**
     * Operation not possible: Host command not allowed at this point in time, as configured in the configuration file (config file).
     */
    OPERATION_NOT_POSSIBLE_536(536),

    /**
     * Software error.: A fault is recognized in a network in a communication to the host.
     */
    SYSTEM_ERROR_537(537),

    /**
     * Operation not possible:: Error reading an expected card application, even though at least one application was
     * available and read (correctly) earlier.
     */
    OPERATION_NOT_POSSIBLE_538(538),

    /**
     * Invalid identification (for host system fault).
     * Returned only when the host system has terminated
     * (e. g. management system has been kept inactive too long).
     */
    INVALID_IDENTIFICATION_539(539),

    /**
     * Operation not possible: Unable to init dcc because of too much input.
     */
    OPERATION_NOT_POSSIBLE_540(540),

    /**
     * Software error.
     */
    SYSTEM_ERROR_541(541),

    /**
     * User error.
     */
    WRONG_CARD_USED_542(542),

    /**
     * Technical or software error.
     */
    SYSTEM_ERROR_543(543),

    /**
     * User error: The currently activated card and therefore the transaction is
     * not possible at the present time on this POS terminal.
     */
    THE_TRANSACTION_IS_NOT_POSSIBLE_544(544),

    /**
     * Technical or user error (wrong amount for changepin): The last print
     * tried to print some important data and failed
     */
    THE_LAST_PRINT_FAILED_AND_A_REPRINT_IS_REQUIRED_545(545),

    /**
     * Technical or user error: Change of account not allowed, card is blocked
     */
    PROCESS_ABORTED_546(546),

    /**
     * Codes 547 to 549 have no constant. The list resumes at 550.
     */
    INVALID_ACCESS_550(550),

    WRONG_SIGNATURE_551(551),

    OPERATION_INTERRUPTED_552(552),

    /**
     * Codes 553 to 565 have no constant, so no entry matches those numbers.
     */
    P2PE_NOT_AVAILABLE_566(566),

    INTERNAL_ERROR_567(567),

    /**
     * Several constants share the PROCESS_ABORTED stem, and only the numeric suffix keeps their
     * names distinct.
     */
    PROCESS_ABORTED_568(568),

    PROCESS_ABORTED_569(569),

    ERROR_COMPARING_MANDATORY_TRANSACTION_FIELDS_570(570), // Transaction data compare.

    /**
     * Other errors.
     * */
    // The server could not process the request. Only given if MAPI has already
    // serialized something to the server, or not sure.
    THE_HOST_RESPONSE_IS_NOT_EXPECTED_WRONG_HOST_RESPONSE_571(571),

    /**
     * Other errors.
     * */
    ERROR_OCCURRED_DURING_ONLINE_COMMUNICATION_572(572),

    /**
     * Other errors.
     * */
    ERROR_OCCURRED_WHILE_VALIDATING_THE_INCOMING_EP2_MESSAGE_573(573),

    /**
     * This has the same name stem as 573, and only the suffix and code tell them apart.
     */
    ERROR_OCCURRED_WHILE_VALIDATING_THE_INCOMING_EP2_MESSAGE_574(574),

    /**
     * Codes 575 to 577 have no constant.
     */
    PROCESS_ABORTED_578(578),

    PROCESS_ABORTED_579(579),

    SIGNATURE_WAS_NOT_VALID_580(580),

    PROCESS_ABORTED_581(581),

    /**
     * Referenced transaction is not valid.
     * */
    REVERSAL_AMOUNT_OF_THE_REFERENCE_TRANSACTION_IS_DIFFERENT_582(582),

    /**
     * Codes 584 to 589 have no constant. The next entry is 590.
     */
    REVERSAL_CURRENCY_CODE_OF_THE_REFERENCE_TRANSACTION_IS_DIFFERENT_583(583),

    /**
     * Transaction with wrong amount.
     * */
    TIP_AMOUNT_MISSING_590(590),

    /**
     * Transaction with wrong amount
     * */
    TIP_AMOUNT_FORMAT_RANGE_9_OF_17_591(591),

    /**
     * Transaction with wrong amount
     * */
    TIP_AMOUNT_OUT_OF_RANGE_592(592),

    /**
     * Transaction with wrong amount
     * */
    TIP_AMOUNTS_DONT_MATCH_593(593),

    /**
     * Transaction with wrong amount
     * */
    TIP_AMOUNT_VARIABLE_594(594),

    /**
     * Transaction with wrong amount
     * */
    CASHBACK_FORMAT_595(595),

    /**
     * Transaction with wrong amount
     * */
    CASHBACK_OUT_OF_RANGE_596(596),

    /**
     * Transaction with wrong amount
     * */
    CASHBACK_AMOUNTS_DONT_MATCH_597(597),

    /**
     * Transaction with wrong amount
     * */
    CASHBACK_AMOUNT_VARIABLE_598(598),

    /**
     * Transaction with wrong amount
     * */
    GOODS_AND_SERVICES_FORMAT_599(599),

    /**
     * Transaction with wrong amount
     * */
    GOODS_AND_SERVICES_OUT_OF_RANGE_600(600),

    /**
     * Currency code mismatch.
     * */
    CURRENCY_CODE_MISMATCH_601(601),

    /**
     * Emergency transaction.
     * */
    THE_EMERGENCY_TRANSACTION_IS_MARKED_AS_INCORRECT_602(602),

    OPERATION_NOT_POSSIBLE_603(603),

    UNKNOWN_AID_604(604),

    CUTOVER_REQUIRED_605(605),

    /**
     * This has the same name stem as 605, so the suffix is what keeps the names distinct.
     */
    CUTOVER_REQUIRED_606(606),

    OPERATION_CANCELLED_607(607),

    /**
     * Code 608 has no constant.
     */
    CONFIGURATION_ERROR_609(609),

    /**
     * 999 lies outside the 501 to 609 span, and its name carries no number. The semicolon after it
     * closes the constant list, so new constants must go before it.
     */
    OPERATION_NOT_POSSIBLE(999);
}
