/*
 * Displays one service message chosen by an integer key. onViewCreated gets the app's remote
 * service, builds a fragment-scoped MessageViewModel around it and observes its messageData. It
 * then loads the key from the "message" argument. Each successful non-null result is bound to the
 * views, and binding first marks the message read and reports that read when the message is
 * tracked. A link click opens the URL and reports the first click. If the service can't be
 * obtained, the app switches to logout with auto-login and closes the host activity.
 */
package com.galsario.remote;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.galsario.remote.messagecenter.MessageViewModel;
import com.galsario.remote.messagecenter.MessageViewModelFactory;
import com.galsario.remote.service.CloudNotifyListener;
import com.galsario.remote.service.MessageListener;
import com.galsario.remote.service.message.ServiceMessage;
import com.galsario.remote.utils.MessageUtils;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.binding.MessageDetailBinding;
import com.galsario.remote.utils.StringUtils;

public class MessageDetailFragment extends Fragment implements Observer<Resource<ServiceMessage>> {
    public static final String FRAGMENT_TAG = "MessageDetailFragment";
    private final Logger                 log    = LoggerFactory.getLogger("ST-MC");
    private       int                    messageKey;
    private       MessageViewModel       viewModel;
    private       MessageDetailBinding   binding;
    /**
     * SimpleDateFormat isn't thread-safe; here it is only used from the LiveData observer on the
     * main thread.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * Requires onViewCreated to have run, since viewModel is assigned there.
     */
    public void setMessageKey(int messageKey) {
        this.messageKey = messageKey;
        viewModel.loadMessage(this.messageKey);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = MessageDetailBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        log.trace("");
        super.onDestroy();

        if (viewModel != null) {
            viewModel.release();
        }
    }

    @Override
    public void onPause() {
        log.trace("");
        super.onPause();

    }

    @Override
    public void onResume() {
        log.trace("");
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arg = getArguments();
        RemoteApp app = ((RemoteApp) getActivity().getApplicationContext());

        CloudNotifyListener cloudNotifyListener = null;
        try {
            cloudNotifyListener = app.getRemoteService();
        } catch (RuntimeException e) {
            log.error("host getMsgPersist error:\n", e);
            app.applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }
        // Scoping the provider to this fragment ties the view model to it, so release in onDestroy
        // affects only this instance.
        viewModel = new ViewModelProvider(this, new MessageViewModelFactory(cloudNotifyListener, 2)).get(MessageViewModel.class);
        // Using the view lifecycle owner stops updates once the view is destroyed.
        viewModel.messageData.observe(getViewLifecycleOwner(), this);

        // getInt returns 0 when the "message" key is absent.
        messageKey = arg.getInt("message");
        viewModel.loadMessage(messageKey);
    }

    private void bindMessage(ServiceMessage message) {
        // Marking read comes first, so every display of an unread message triggers the read
        // handling.
        markAsRead(message);
        binding.title.setText(message.getTitle());
        binding.content.setText(message.getContent());

        // getTime is used as epoch milliseconds and formatted in the device locale and time zone.
        binding.time.setText(dateFormat.format(new Date(message.getTime())));

        // All optional views are reset to GONE first, so a later bind for another message never
        // shows leftovers from the previous one.
        binding.textLink.setVisibility(View.GONE);
        binding.buttonLink.setVisibility(View.GONE);
        binding.img.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message.getImageUrl())) {
            binding.img.setVisibility(View.VISIBLE);
            Glide.with(this).load(message.getImageUrl()).into(binding.img);
        }

        int style = message.getLinkStyle();
        // A link appears only when both the URL and the link text are non-empty.
        boolean hideLink = TextUtils.isEmpty(message.getUrl()) || TextUtils.isEmpty(message.getLinkText());
        log.trace("link-style:{}, hideLink:{}", style, hideLink);

        if (hideLink) {
            return;
        }

        // Style 0 shows a text link and 1 shows a button; any other value logs and shows no link.
        switch (style) {
            case 0:
                binding.textLink.setVisibility(View.VISIBLE);
                binding.textLink.setText(message.getLinkText());
                binding.textLink.setOnClickListener(v -> openLink(message));
                break;

            case 1:
                binding.buttonLink.setVisibility(View.VISIBLE);
                binding.buttonLink.setText(message.getLinkText());
                binding.buttonLink.setOnClickListener(v -> openLink(message));
                break;
            default:
                log.error("unsupported link style:{}", style);
                break;
        }
    }

    private void openLink(ServiceMessage message) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        URL url = null;
        try {
            // A null result or an exception from toUrl ends in the "Invalid url" toast.
            url = StringUtils.toUrl(message.getUrl());
        } catch (Exception e) {
            log.error("parse url error!", e);
        }
        if (url != null) {
            intent.setData(Uri.parse(url.toString()));
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "Invalid url", Toast.LENGTH_SHORT).show();
        }

        // Report the first click of a tracked message
        if (message.needsReport() && !message.isClicked()) {
            AppContext app = (AppContext) getActivity().getApplicationContext();
            viewModel.reportClick(message, MessageUtils.toUserKey(app.getLoginInfo().getEmail()), 0);
            // After markClicked, further clicks on the same message skip the click report.
            viewModel.markClicked(message);
        }
    }

    @Override
    public void onChanged(Resource<ServiceMessage> serviceMessageResource) {
        if (serviceMessageResource.status == Resource.Status.SUCCESS) {
            ServiceMessage message = serviceMessageResource.data;
            if (message != null) {
                bindMessage(message);
            }
        }
    }

    private void markAsRead(ServiceMessage message) {
        // Report the first read of a tracked message
        if (message.needsReport() && !message.isRead()) {
            AppContext app = (AppContext) getActivity().getApplicationContext();
            viewModel.reportRead(message, MessageUtils.toUserKey(app.getLoginInfo().getEmail()), 0);
        }

        // Local read handling applies to every unread message, tracked or not. When getActivity() is null
        // the listener is skipped, but updateRead still runs.
        if (!message.isRead()) {
            // Setting the flag first keeps a rebind of the same object from repeating the read
            // handling.
            message.setRead(true);
            if (getActivity() != null) {
                RemoteApp application = (RemoteApp) getActivity().getApplicationContext();
                if (application != null) {
                    MessageListener listener = application.getConnectionStore();
                    if (listener != null) {
                        // The message is passed as a one-element list.
                        listener.onMessagesRemoved(Arrays.asList(message));
                    }
                }
            }

            // updateRead persists the flag that setRead already changed on the object in memory.
            viewModel.updateRead(message);
        }
    }

}
