/*
 * Lists the products handed to showDialog and starts the purchase of the one the user taps.
 * showDialog stores the product array and the billing listener in static fields, and
 * onCreateDialog and the list adapter read them from there, so both must be set before the
 * dialog's view is built. Tapping a row passes the product at that position to the billing
 * listener and closes the dialog, while Cancel removes it by tag.
 */
package com.melvinia.onlineshield.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.billing.BillingListener;
import com.melvinia.onlineshield.main.MainActivity2;

/**
 * Dialog listing the available products; selecting one starts its purchase.
 */
public class PurchaseDialog extends GenericDialog implements Dialog.OnClickListener {
    private static final String FRAGMENT_TAG = PurchaseDialog.class.getCanonicalName();

    /**
     * These fields are static, so every instance shares them, and they keep their values after the
     * dialog closes until the next showDialog call overwrites them.
     */
    private static ProductDetails[] mSkuDetails;
    private static BillingListener mBillingListener;

    static PurchaseDialog newInstance() {
        return new PurchaseDialog();
    }

    public static void showDialog(FragmentManager fm, ProductDetails[] skuDetails, BillingListener billingListener) {
        showDialog(fm, newInstance(), FRAGMENT_TAG);
        mSkuDetails = skuDetails;
        mBillingListener = billingListener;
    }

    protected static void dismissDialog(FragmentManager fm) {
        dismissDialog(fm, FRAGMENT_TAG);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogContent = inflater.inflate(R.layout.dialog_purchase, null, false);
        ListView listView = dialogContent.findViewById(R.id.listView);
        // The adapter gets the same array that the click handler indexes, so a row position maps
        // directly to a product.
        listView.setAdapter(new PurchaseListAdapter(getActivity(), R.layout.purchase_list_item, mSkuDetails));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                mBillingListener.purchaseItem(mSkuDetails[position]);
                // Closes the list once the product has been handed to the listener.
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.dialog_purchase_title))
                .setNegativeButton(android.R.string.cancel, this)
                .setView(dialogContent)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                ((MainActivity2) getActivity()).initiateBuySequence();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Cancel removes the fragment by this class's tag.
                dismissDialog(getFragmentManager());
                break;
            default:
                // do nothing
        }
    }

    public class PurchaseListAdapter extends ArrayAdapter<ProductDetails> {

        private final ProductDetails[] objects;

        public PurchaseListAdapter(Context context, int resource, ProductDetails[] objects) {
            super(context, resource, objects);
            this.objects = objects;
            Log.e("Purchase", objects.length + "");

        }

        @Override
        public int getCount() {
            // The row count comes from the static array; for example, three products give three
            // rows with positions 0 to 2.
            return mSkuDetails.length;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.purchase_list_item, null);
            final TextView itemTitle = v.findViewById(R.id.item_title);
            final TextView itemDesc = v.findViewById(R.id.item_desc);
            final TextView itemPrice = v.findViewById(R.id.item_price);

            ProductDetails sku = mSkuDetails[position];
            System.out.println(mSkuDetails[position]);
            System.out.println(sku);
            // A null entry leaves the row with the layout's default texts.
            if (sku != null) {
                itemTitle.setText(sku.getTitle());
                itemDesc.setText(sku.getDescription());
                // Shows the formatted price of the first pricing phase of the first subscription
                // offer. The product must have at least one subscription offer with at least one
                // phase, or this line throws.
                itemPrice.setText(sku.getSubscriptionOfferDetails().get(0)
                        .getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
            }
            return v;
        }
    }
}
