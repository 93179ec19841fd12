/*
 * Shows a dialog with no title that lists saved addresses plus one extra action row, and reports
 * choices to the hosting activity. The host context must implement Listener, which onAttach
 * checks. onCreate builds an AddressPresenterImpl with this fragment as its view. onCreateView
 * then asks the presenter to load addresses; they come back through showAddresses and are drawn by
 * AddressAdapter. Tapping a row stores that address as the user location, tells the listener and
 * dismisses. Cancelling calls onDialogCancelled, and every dismissal, including the one forced in
 * onPause, sends a location blocker analytics event.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Address;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.image.TransformationFactory;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * {
 * Dialog to pick location/address from a list of addresses.
 * }
 */

public class AddressPickerDialog extends DialogFragment implements AddressPresenter.AddressView
{

    private RecyclerView recyclerView;
    private AddressAdapter adapter;
    private AddressPresenter presenter;
    /**
     * Set in onAttach from the host context and used by the special row, the address rows and
     * onCancel.
     */
    private Listener listener;

    /**
     * Keys for the fragment arguments read back in onCreateView; arguments are kept by the
     * framework when it recreates the fragment.
     */
    private static final String BUNDLE_ARGS_KEY_SPECIAL_ITEM_RESID = "bundle_args_key_special_item_resid";
    private static final String BUNDLE_ARGS_KEY_IMAGE_URL = "bundle_args_key_image_url";

    /**
     * Use this factory rather than the constructor: onCreateView reads both values from the
     * arguments bundle, and a missing resource id would come back as 0.
     */
    public static AddressPickerDialog newInstance(@StringRes int specialItemResId, @NonNull String imageUrl)
    {
        AddressPickerDialog fragment = new AddressPickerDialog();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_ARGS_KEY_SPECIAL_ITEM_RESID, specialItemResId);
        args.putString(BUNDLE_ARGS_KEY_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.welraro_address_picker, container, false);
        Bundle args = getArguments();
        setupViews(rootView, args.getInt(BUNDLE_ARGS_KEY_SPECIAL_ITEM_RESID), args.getString(BUNDLE_ARGS_KEY_IMAGE_URL));
        // Runs after setupViews so that recyclerView is already assigned even if the presenter
        // answers synchronously through showAddresses.
        presenter.loadAddresses();
        return rootView;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // Fails fast with a clearer message when the hosting activity does not implement
            // Listener, since every outward callback goes through this field.
            listener = (Listener) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(getActivity().toString() + " must implement Listener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the presenter exists by the time loadAddresses is
        // called.
        presenter = new AddressPresenterImpl(this);
    }

    void setupViews(View rootView, @StringRes final int specialItemResId, String imageUrl)
    {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_savedaddresses);
        // The pin image is loaded from the given URL and tinted with the primary color through a
        // color filter transformation.
        ImageLoadingOptions options = new ImageLoadingOptions.Builder().load(imageUrl).welraroTransformation(TransformationFactory.getColorFilterTransformation(rootView.getContext
                (), R.color.welraro_color_primary)).build();
        ImageLoader.downloadInto((ImageView) rootView.findViewById(R.id.image_pin), options);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        LinearLayout specialActionItem = (LinearLayout) rootView.findViewById(R.id.address_picker_pick_location);
        TextView specialTextView = (TextView) rootView.findViewById(R.id.special_text);
        specialTextView.setText(getString(specialItemResId));
        // The extra row shows the text of specialItemResId and hands that same id back to the
        // listener on tap; this handler does not dismiss the dialog.
        specialActionItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onSpecialActionItemSelected(specialItemResId);
            }
        });
    }

    @Override
    public void showProgress()
    {
        //no-op
    }

    @Override
    public void hideProgress()
    {
        //no-op
    }

    @Override
    public void showAddresses(List<Address> addressList)
    {
        // Only the first non-empty list builds the adapter; later calls and empty lists leave the
        // screen as it is, so a refreshed list is not shown.
        if (adapter == null && addressList.size() > 0)
        {
            if (addressList.size() == 1)
            {
                // With a single address the list gets new layout params so its height wraps its
                // one row instead of keeping the height from the layout.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                recyclerView.setLayoutParams(layoutParams);
            }
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new AddressAdapter(addressList);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void showError(String error)
    {
        //no-op
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Window window = getDialog().getWindow();
        if (window != null)
        {
            // Applied in onResume, once the dialog window exists, so the dialog spans the full
            // width and is only as tall as its content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Dismissing on every pause means the dialog never survives the app going to the
        // background or a configuration change; the host must show it again.
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // Only cancellation, such as back or a touch outside, reaches onDialogCancelled; picking a
        // row dismisses without cancelling.
        listener.onDialogCancelled();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Fires on every dismissal, whether it comes from a cancel, a row tap or onPause.
        MessagingAnalytics.sendLocationBlockerEvent("Blocker_Dismissed");
    }

    private class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder>
    {

        /**
         * The list the presenter passed in; positions from row clicks index straight into it.
         */
        private List<Address> addresses;

        public AddressAdapter(@NonNull List<Address> addressList)
        {
            this.addresses = addressList;
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new AddressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.welraro_address_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, int position)
        {
            holder.bind(addresses.get(position));
        }

        @Override
        public int getItemCount()
        {
            return addresses.size();
        }

        class AddressViewHolder extends RecyclerView.ViewHolder
        {

            private WelraroTextView tagView;
            private WelraroTextView addressView;

            public AddressViewHolder(View itemView)
            {
                super(itemView);
                tagView = (WelraroTextView) itemView.findViewById(R.id.tag);
                addressView = (WelraroTextView) itemView.findViewById(R.id.address);
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // getAdapterPosition can return NO_POSITION while a layout is pending; such
                        // a tap is ignored.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        Address address = addresses.get(position);
                        // The chosen address is stored as the user location on the shared
                        // singleton before the listener is notified and before the dialog is
                        // dismissed.
                        WelraroSingleton.INSTANCE.setUserLocation(address);
                        listener.onAddressSelected(address);
                        dismiss();
                    }
                });
            }

            public void bind(Address address)
            {
                tagView.setText(address.getNickName());
                addressView.setText(address.getDisplayableAddress());
            }
        }
    }

    /**
     * Implemented by the activity that hosts this dialog, as onAttach enforces.
     */
    interface Listener
    {
        void onAddressSelected(Address address);

        void onSpecialActionItemSelected(@StringRes int specialItemResId);

        void onDialogCancelled();
    }
}
