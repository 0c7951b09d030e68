/*
 * Part of the account server stand-in: its accounts and sessions, which every part's handlers reach
 * through AccountServer.accounts.
 */
package stubs.account;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Accounts {
    /** User id to the account's fields (name, password, ...). */
    public final Map<Long, Map<String, String>> users = new ConcurrentHashMap<>();
    /** Session id to user id. */
    public final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final AtomicLong lastUserId = new AtomicLong(10000);

    /** A new account with these fields; returns its user id. */
    public long addUser(Map<String, String> fields) {
        long userId = lastUserId.incrementAndGet();
        users.put(userId, new ConcurrentHashMap<>(fields));
        return userId;
    }

    /** A new session for the user; returns its id. */
    public String newSession(long userId) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, userId);
        return sessionId;
    }
}
