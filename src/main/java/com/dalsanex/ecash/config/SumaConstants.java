package com.dalsanex.ecash.config;

/**
 * Marker for the Suma card-load classes of the e-cash module (BaseActivity, MessageHandler). The
 * implementers read no constant from it; the shared constants of the app are in
 * com.dalsanex.tongren.cpf.SumaConstants.
 */
public interface SumaConstants {
}
