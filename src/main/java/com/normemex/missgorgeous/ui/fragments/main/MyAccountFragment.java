/*
 * Shows the user's account screen: the avatar, the VIP end date, and four plan buttons of which
 * one is selected at a time, plus a buy button that starts a subscription purchase. onCreate
 * builds the BillingManager from MembershipType's SKU list before any view exists, and
 * onViewCreated then binds the views and fills them from the cached User. Clicking a plan button
 * clears the other buttons, selects that one, and swaps the caption image and its size. The buy
 * button maps the selected button to a position, the position to a SKU, and passes the SKU to the
 * BillingManager. On success the cached user's status is updated, the server is told, and only
 * once it answers is the purchase acknowledged and the main page shown.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.in_app_biling_utils_api2.BillingManager;
import com.normemex.missgorgeous.in_app_biling_utils_api2.BillingStatusListener;
import com.normemex.missgorgeous.in_app_biling_utils_api2.BuyingListener;
import com.normemex.missgorgeous.model.Status;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.UserCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAccountFragment extends Fragment implements View.OnClickListener {
    private static final String LOG_TAG = MyAccountFragment.class.getSimpleName();

    private ImageView avatarImageView;
    private TextView subscriptionEnds;
    private ImageButton buyVip30DaysButton;
    private ImageButton buyVip12MonthsButton;
    private ImageButton buyVip7DaysButton;
    private ImageButton buyVip3MonthsButton;
    private ImageButton buyVipButton;
    private ImageView buyText;
    /**
     * Created in onCreate and used twice: to start a purchase from onClick and to acknowledge it
     * after the server call answers.
     */
    private BillingManager billingManager;

    private TextView termsMyAccountTitle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.title_my_account));
        // initViews must run before updateViews, which writes to the fields it assigns; getView()
        // is non-null here because onCreateView has already returned the view.
        initViews();
        // With no cached user, updateViews returns at once and the screen keeps its layout
        // defaults, with no button selected.
        updateViews(UserCache.getUser(getContext()));
        ((MainActivity)getActivity()).hideFooter();
    }


    private void initViews() {
        View contentView = getView();
        if (contentView != null) {
            avatarImageView = contentView.findViewById(R.id.avatarImageView);
            subscriptionEnds = contentView.findViewById(R.id.title);
            buyVip7DaysButton = contentView.findViewById(R.id.buyVip7DaysButton);
            buyVip7DaysButton.setOnClickListener(this);
            buyVip3MonthsButton = contentView.findViewById(R.id.buyVip3MonthsButton);
            buyVip3MonthsButton.setOnClickListener(this);
            buyVip30DaysButton = contentView.findViewById(R.id.buyVip30DaysButton);
            buyVip30DaysButton.setOnClickListener(this);
            buyVip12MonthsButton = contentView.findViewById(R.id.buyVip12MonthsButton);
            buyVip12MonthsButton.setOnClickListener(this);
            buyText = contentView.findViewById(R.id.buyText);
            buyVipButton = contentView.findViewById(R.id.buyVipButton);
            buyVipButton.setOnClickListener(this);
            termsMyAccountTitle = getView().findViewById(R.id.termsMyAccountTitle);
            termsMyAccountTitle.setOnClickListener(this);
        }
    }

    private void updateViews(User user) {
        // Also returns when the fragment is no longer attached to a context.
        if (getContext() == null || user == null) {
            return;
        }
        // Glide loads the medium-size avatar URL asynchronously into the image view;
        // skipMemoryCacheOf(false) keeps its memory cache in use.
        Glide.with(getContext())
                .load(user.getAvatar().getUrls().getMedium())
                .apply(RequestOptions.skipMemoryCacheOf(false))
                .into(avatarImageView);
        displayTextStandardOrVipMember(user);
        // The 30-day plan is the default selection, so getSelectedItem returns 2 until the user
        // picks another button.
        buyVip30DaysButton.setSelected(true);
        buyText.setBackgroundResource(R.drawable.buy_vip_30_days_text);
        // These sizes go straight into the layout params as pixels and match the 30-day branch in
        // onClick.
        buyText.getLayoutParams().height = 80;
        buyText.getLayoutParams().width = 610;
        termsMyAccountTitle.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void displayTextStandardOrVipMember(User user) {
        if (getView() == null) {
            return;
        }

        // Only VIP users get the end-date text; for anyone else the view keeps its layout text.
        if (user.getStatus() == Status.VIP) {
            subscriptionEnds.setText(calculateSubscriptionEndDate(user));
        }
    }

    private String calculateSubscriptionEndDate(User user) {
        // statusExpire is taken as seconds left, converted to milliseconds and added to the
        // current time; for example 86400 becomes 86,400,000 ms, so the end date is one day from
        // now. The 1000L literal keeps the product in long arithmetic.
        long millis = user.getStatusExpire() * 1000L;
        long dateInMillis = System.currentTimeMillis() + millis;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);
        // Formats day, month and year in the default time zone of Calendar.getInstance().
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return "Your VIP membership ends: "+ dateFormat.format(calendar.getTime());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buyVipButton:
                // Gives 0 to 3 for the four plan buttons, or 5 when none is selected.
                int buttonPosition = getSelectedItem();
                String sku = MembershipType.get(buttonPosition);
                billingManager.buySubscription(getActivity(), sku, new BuyingListener() {
                    @Override
                    public void onSuccess(Purchase purchase) {
                        // Runs only after the billing library reports a purchase; the server
                        // update and acknowledgement follow from it.
                        updateServerOnSubscription(purchase);
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(getContext(), "Failed to parse purchase data " + message, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.buyVip7DaysButton:
                // Every plan branch clears all four buttons first, so exactly one stays selected
                // afterwards.
                setUnselectedButtons();
                buyVip7DaysButton.setSelected(true);
                buyText.setBackgroundResource(R.drawable.buy_vip_7_days_text);
                buyText.getLayoutParams().height = 80;
                buyText.getLayoutParams().width = 336;
                break;
            case R.id.buyVip3MonthsButton:
                setUnselectedButtons();
                buyVip3MonthsButton.setSelected(true);
                buyText.setBackgroundResource(R.drawable.buy_vip_3_months_text);
                buyText.getLayoutParams().height = 80;
                buyText.getLayoutParams().width = 380;
                break;
            case R.id.buyVip30DaysButton:
                setUnselectedButtons();
                buyVip30DaysButton.setSelected(true);
                buyText.setBackgroundResource(R.drawable.buy_vip_30_days_text);
                buyText.getLayoutParams().height = 80;
                buyText.getLayoutParams().width = 610;
                break;
            case R.id.buyVip12MonthsButton:
                setUnselectedButtons();
                buyVip12MonthsButton.setSelected(true);
                buyText.setBackgroundResource(R.drawable.buy_vip_12_months_text);
                buyText.getLayoutParams().height = 80;
                buyText.getLayoutParams().width = 340;
                break;
            case R.id.termsMyAccountTitle:
                ((MainActivity)getContext()).replaceFragment(new TermsFragment(), true);
                break;
        }
    }

    private void setUnselectedButtons() {
        buyVip7DaysButton.setSelected(false);
        buyVip3MonthsButton.setSelected(false);
        buyVip30DaysButton.setSelected(false);
        buyVip12MonthsButton.setSelected(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is already set in onCreate. The SKU list holds the five keys of
        // typesWithStatus, in HashMap order.
        billingManager = new BillingManager(getActivity(), MembershipType.getSkuList(), new BillingStatusListener() {
            @Override
            public void onConfigured() {
                Log.d(LOG_TAG, "onConfigured: ");
            }

            @Override
            public void onDisconnected() {

            }
        });
    }

    /**
     * Buttons are checked in this fixed order, and the first selected one wins.
     */
    private int getSelectedItem() {
        if (buyVip7DaysButton.isSelected()) {
            return 0;
        } else if (buyVip3MonthsButton.isSelected()) {
            return 1;
        } else if (buyVip30DaysButton.isSelected()) {
            return 2;
        } else if (buyVip12MonthsButton.isSelected()) {
            return 3;
        } else {
            return 5;
        }
    }

    public void updateServerOnSubscription(Purchase purchase) {
        User user = UserCache.getUser(getContext());
        // Only the first SKU of the purchase is used.
        String purchaseItemName = purchase.getSkus().get(0);
        // Every known SKU maps to Status.VIP; an unknown one gives null.
        user.setStatus(MembershipType.findBySubscription(purchaseItemName));
        String purchaseToken = purchase.getPurchaseToken();
        // The cache is written before the server call, so the local status changes whatever the
        // server answers.
        UserCache.putUser(getContext(), user);

        ApiClient.subscription(getContext(), purchaseItemName, purchaseToken, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // The fragment may have been detached by the time the network callback arrives, so
                // the context is checked before any UI work.
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), "Subscription successfully purchased", Toast.LENGTH_SHORT).show();
                ((MainActivity) getContext()).replaceFragment(new MainPageFragment(), true);
                // Retrofit calls onResponse for any HTTP response, including error status codes,
                // so the acknowledgement runs on every answer that reaches the server.
                billingManager.acknowledgePurchase(purchase);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }
                String title = getString(R.string.error_modal_title);
                String message = getString(R.string.server_callback_error);
                // Only a failure whose message matches this exact host-resolution text is shown as
                // a connection error; any other failure gets the generic server message.
                if ("Unable to resolve host \"dating-app.example\": No address associated with hostname".equals(t.getMessage())) {
                    message = getString(R.string.internet_connection_error);
                }
                // Casts the context to AppCompatActivity to get the support fragment manager that
                // shows the dialog.
                ErrorDialogFragment.newInstance(title, message, "Dialog_V1").show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
            }
        });
    }

          /**
           * Holds two static tables: button position to SKU for starting a purchase, and SKU to
           * Status for a finished one.
           */
          private static class MembershipType {
            private static final Map<String, Status> typesWithStatus = new HashMap<>();
            /**
             * Holds keys 0 to 3 and 8, while getSelectedItem yields 0 to 3 or 5.
             */
            private static final SparseArray<String> types = new SparseArray<>();
            static {
                typesWithStatus.put("inappbilling.products.vip.7days", Status.VIP);
                typesWithStatus.put("nappbilling.products.vip.90days", Status.VIP);
                typesWithStatus.put("inappbilling.products.vip.month", Status.VIP);
                typesWithStatus.put("inappbilling.products.vip.6m", Status.VIP);
                typesWithStatus.put("inappbilling.products.testsubscription", Status.VIP);
            }
            static {
                types.append(0, "inappbilling.products.vip.7days");
                types.append(1, "nappbilling.products.vip.90days");
                types.append(2, "inappbilling.products.vip.month");
                types.append(3, "inappbilling.products.vip.6m");
                types.append(8, "inappbilling.products.testsubscription");
            }

            public static String get(int position) {
                // SparseArray.get returns null for a key it does not hold.
                return types.get(position);
            }

            public static Status findBySubscription(String subscription) {
                // Returns null for a SKU not in the map.
                return typesWithStatus.get(subscription);
            }
            public static List<String> getSkuList() {
                // Builds a new list on each call, so callers cannot change the map's key set
                // through it.
                return new ArrayList<>(typesWithStatus.keySet());
            }
        }
}
