/*
 * Store operations that the Lua wrapper forwards to: loading products by key with a callback,
 * purchasing, subscribing, consuming, restoring and finishing a transaction given as a map.
 */
package br.com.draderex.tpnlibrary;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Map;

import plugin.tpnlibrarybase.Callback;

public interface DraderexIAP {
	void loadProducts(@NonNull ArrayList<String> keys, @NonNull Callback callback);

	void purchase(@NonNull String productId);

	void purchaseSubscription(@NonNull String productId);

	void consumePurchase(@NonNull String productId);

	void restore();

	void finishTransaction(Map transactionTable);
}
