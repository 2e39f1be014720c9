/*
 * Adapts ChatDao rows to ChatMessage objects for the ChatRepository interface, converting each
 * ChatEntity through one ChatEntityMapper built with the repository. Observe methods wrap the
 * DAO's LiveData in a MediatorLiveData that re-maps the whole list on every emission. Get methods
 * query on the caller's thread and return a new list, empty when the DAO gives null. Inserts,
 * deletes and the pending-status reset are queued on ServerRoomDatabase.executor. Status 1 marks
 * pending rows, which the clear methods rewrite to status 0 one by one.
 */
package com.galsario.remote.database.viewmodel.repository;

import chathistory.ChatRepository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.galsario.chat.database.ChatMessage;
import com.galsario.remote.database.room.ChatDao;
import com.galsario.remote.database.room.ChatEntity;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.utils.ChatEntityMapper;
import com.galsario.remote.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatRepositoryImpl implements ChatRepository {
    private final ChatDao chatDao;
    /**
     * Created once and reused for every conversion in both directions: toMessage for reads and
     * toEntity for inserts.
     */
    private final ChatEntityMapper chatMapper;

    public ChatRepositoryImpl(ChatDao chatDao) {
        this.chatDao = chatDao;
        this.chatMapper = new ChatEntityMapper();
    }

    @Override
    public LiveData<List<ChatMessage>> observeChats(@NonNull String userId) {
        LiveData<List<ChatEntity>> chatLiveData = chatDao.observeByUser(userId);
        // A missing source yields null rather than a MediatorLiveData that would never emit, so
        // callers must handle null.
        if (chatLiveData == null) {
            return null;
        }
        MediatorLiveData<List<ChatMessage>> result = new MediatorLiveData<>();
        // The mapping runs in this callback each time the source emits, and only while result has
        // active observers, because MediatorLiveData attaches to its sources only then.
        result.addSource(chatLiveData, value -> {
            // A null emission is skipped, so observers keep the last mapped list instead of
            // receiving null.
            if (value != null) {
                List<ChatMessage> chatMessageList = new ArrayList<>();
                for (ChatEntity entity : value) {
                    chatMessageList.add(chatMapper.toMessage(entity));
                }
                // setValue is allowed here because MediatorLiveData delivers source changes on the
                // main thread.
                result.setValue(chatMessageList);
            }
        });    
        return result;
    }

    @Override
    public List<ChatMessage> getChats(@NonNull String userId) {
        // Created before the query so that a null DAO result still returns an empty list, not
        // null.
        List<ChatMessage> chatMessageList = new ArrayList<>();
        List<ChatEntity> value = chatDao.findByUser(userId);
        if (value != null) {
            for (ChatEntity entity : value) {
                chatMessageList.add(chatMapper.toMessage(entity));
            }
        }
        return chatMessageList;
    }
    
    @Override
    public List<ChatMessage> getChatsByStatus(@NonNull String userId, int status) {
        List<ChatMessage> chatMessageList = new ArrayList<>();
        // Same mapping as getChats, narrowed to one status; for example, status 1 returns the
        // pending rows that clearPendingStatus would reset.
        List<ChatEntity> value = chatDao.findByStatus(userId, status);
        if (value != null) {
            for (ChatEntity entity : value) {
                chatMessageList.add(chatMapper.toMessage(entity));
            }
        }
        return chatMessageList;
    }
    
    @Override
    public LiveData<List<ChatMessage>> observeChatsByUuidAndStatus(@NonNull String userId, @NonNull String targetUuid, int status) {
        // Filters by both the target uuid and status; the null checks and mapping match
        // observeChats.
        LiveData<List<ChatEntity>> chatLiveData = chatDao.observeByUuidAndStatus(userId, targetUuid, status);
        if (chatLiveData == null) {
            return null;
        }
        MediatorLiveData<List<ChatMessage>> result = new MediatorLiveData<>();
        result.addSource(chatLiveData, value -> {
            if (value != null) {
                List<ChatMessage> chatMessageList = new ArrayList<>();
                for (ChatEntity entity : value) {
                    chatMessageList.add(chatMapper.toMessage(entity));
                }
                result.setValue(chatMessageList);
            }
        });    
        return result;
    }
    
    @Override
    public LiveData<List<ChatMessage>> observeChatsByStatus(@NonNull String userId, int status) {
        // Status-only filter for one user; the wrapping and null handling match observeChats.
        LiveData<List<ChatEntity>> chatLiveData = chatDao.observeByStatus(userId, status);
        if (chatLiveData == null) {
            return null;
        }
        MediatorLiveData<List<ChatMessage>> result = new MediatorLiveData<>();
        result.addSource(chatLiveData, value -> {
            if (value != null) {
                List<ChatMessage> chatMessageList = new ArrayList<>();
                for (ChatEntity entity : value) {
                    chatMessageList.add(chatMapper.toMessage(entity));
                }
                result.setValue(chatMessageList);
            }
        });    
        return result;
    }
    
    @Override
    public List<ChatMessage> getChatsByUuidAndStatus(@NonNull String userId, @NonNull String targetUuid, int status) {
        List<ChatMessage> chatMessageList = new ArrayList<>();
        List<ChatEntity> value = chatDao.findByUuidAndStatus(userId, targetUuid, status);
        if (value != null) {
            for (ChatEntity entity : value) {
                chatMessageList.add(chatMapper.toMessage(entity));
            }
        }
        return chatMessageList;
    }

    @Override
    public LiveData<List<ChatMessage>> observeChatsByUuid(@NonNull String userId, @NonNull String targetUuid) {
        // Uuid-only filter for one user; every status is included.
        LiveData<List<ChatEntity>> chatLiveData = chatDao.observeByUuid(userId, targetUuid);
        if (chatLiveData == null) {
            return null;
        }
        MediatorLiveData<List<ChatMessage>> result = new MediatorLiveData<>();
        result.addSource(chatLiveData, value -> {
            if (value != null) {
                List<ChatMessage> chatMessageList = new ArrayList<>();
                for (ChatEntity entity : value) {
                    chatMessageList.add(chatMapper.toMessage(entity));
                }
                result.setValue(chatMessageList);
            }
        });    
        return result;
    }

    @Override
    public List<ChatMessage> getChatsByUuid(@NonNull String userId, @NonNull String targetUuid) {
        List<ChatMessage> chatMessageList = new ArrayList<>();
        List<ChatEntity> value = chatDao.findByUuid(userId, targetUuid);
        if (value != null) {
            for (ChatEntity entity : value) {
                chatMessageList.add(chatMapper.toMessage(entity));
            }
        }
        return chatMessageList;
    }

    @Override
    public void clearPendingStatus(@NonNull String userId) {
        // The read and the rewrites happen in one queued task, so the caller never waits for the
        // query.
        ServerRoomDatabase.executor.execute(()-> {
            // entries with status 1 are reset to status 0
            List<ChatEntity> pendingChats = chatDao.findByStatus(userId, 1);
            for (ChatEntity pendingChat : pendingChats) {
                // The entity is changed in place and then saved; without the update call the new
                // status would stay in memory only.
                pendingChat.status = 0;
                chatDao.update(pendingChat);
            }
        });
    }

    @Override
    public void deleteChats(@NonNull String userId) {
        ServerRoomDatabase.executor.execute(()-> chatDao.deleteByUser(userId));    
    }
    
    @Override
    public void deleteChatsByUuid(String userId, String targetUuid) {
        // An empty user id or target uuid returns at once, so no delete is queued for it.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(targetUuid)) {
            return;
        }
        ServerRoomDatabase.executor.execute(()-> chatDao.deleteByUuid(userId, targetUuid));
    }

    @Override
    public void insert(@NonNull ChatMessage chatMessage) {
        // Conversion to an entity happens inside the queued task, so it runs when the task runs,
        // not at call time.
        ServerRoomDatabase.executor.execute(()-> chatDao.insert(chatMapper.toEntity(chatMessage)));
    }
    @Override
    public void clearPendingStatusByUuid(@NonNull String userId, @NonNull String targetUuid) {
        ServerRoomDatabase.executor.execute(()-> {
            // entries with status 1 are reset to status 0
            List<ChatEntity> pendingChats = chatDao.findByUuidAndStatus(userId, targetUuid, 1);
            for (ChatEntity pendingChat : pendingChats) {
                pendingChat.status = 0;
                chatDao.update(pendingChat);
            }
        });
    }    
}
