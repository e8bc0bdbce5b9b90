/*
 * Integration tests of RedisUtil against a live Redis: locks, counters, expiry-keeping overwrites,
 * hashes and sets with expiries, key operations by pattern, and daily sequence ids. The last test
 * also checks that ids stay unique across instances and threads. Every key begins with a random
 * prefix per test, and tearDown deletes by that prefix.
 */
package com.cydavio.core.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RedisUtilTest {

    @Autowired
    private RedisUtil redis;

    @Autowired
    private ApplicationContext context;

    /**
     * JUnit 5 makes one test instance per test method by default, so each test gets a fresh UUID
     * and its own key space.
     */
    private final String prefix = "test:" + UUID.randomUUID() + ":";

    @AfterEach
    void tearDown() {
        redis.deleteRedisBatch(prefix + "*");
    }

    @Test
    void lockRefusesASecondTakerUntilUnlocked() {
        // lock succeeds only while the key is free, so the second call fails until unlock removes
        // it.
        assertTrue(redis.lock(prefix + "lock", 60));
        assertFalse(redis.lock(prefix + "lock", 60));
        redis.unlock(prefix + "lock");
        assertTrue(redis.lock(prefix + "lock", 60));

        // a lock key left without expiry is dropped and taken again
        redis.setRedis(prefix + "stale", "x");
        assertTrue(redis.lock(prefix + "stale", 60));
        // The lock taken back carries the 60-second expiry.
        assertTrue(redis.getExpire(prefix + "stale") > 0);
    }

    @Test
    void countersCountWithAndWithoutExpiry() {
        assertEquals(1L, redis.incr(prefix + "n"));
        assertEquals(2L, redis.incr(prefix + "n"));
        // -1 is Redis's TTL for a key with no expiry, which is what plain incr leaves.
        assertEquals(-1L, redis.getExpire(prefix + "n"));
        // incrReset clears the count, so the next incr starts at 1 again.
        redis.incrReset(prefix + "n");
        // The overload with seconds gives the counter an expiry as it counts.
        assertEquals(1L, redis.incr(prefix + "n", 60));
        assertTrue(redis.getExpire(prefix + "n") > 0);
    }

    @Test
    void reSetRedisKeepsRemainingWholeMinutes() {
        redis.setRedis(prefix + "v", "a", 150, TimeUnit.SECONDS);
        // 150 seconds left is 2 whole minutes, so the remaining time after the overwrite falls in
        // (60, 120].
        redis.reSetRedis(prefix + "v", "b");
        assertEquals("b", redis.getRedis(prefix + "v"));
        long left = redis.getExpire(prefix + "v");
        assertTrue(left > 60 && left <= 120, "expires in " + left + "s");

        // under a minute left: nothing is written
        redis.setRedis(prefix + "short", "a", 30, TimeUnit.SECONDS);
        redis.reSetRedis(prefix + "short", "b");
        assertEquals("a", redis.getRedis(prefix + "short"));
        // A key that does not exist is not created either.
        redis.reSetRedis(prefix + "missing", "b");
        assertNull(redis.getRedis(prefix + "missing"));
    }

    @Test
    void hashesAndSetsAreStoredWithExpiry() {
        redis.setRedisForHash(prefix + "h", Collections.singletonMap("k", "v"), 60, TimeUnit.SECONDS);
        assertEquals(Collections.singletonMap("k", "v"), redis.getRedisForHash(prefix + "h"));
        // The hash gets the expiry passed with it.
        assertTrue(redis.getExpire(prefix + "h") > 0);
        redis.setRedisForSet(prefix + "s", new HashSet<>(Arrays.asList("a", "b")), 60, TimeUnit.SECONDS);
        // Adding without an expiry merges the members and keeps the set's existing expiry.
        redis.setRedisForSet(prefix + "s", Collections.singleton("c"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), redis.getRedisForSet(prefix + "s"));
        assertTrue(redis.getExpire(prefix + "s") > 0);
    }

    @Test
    void keysAreListedDeletedAndExpiredByPattern() throws InterruptedException {
        redis.setRedis(prefix + "a:1", "1");
        redis.setRedis(prefix + "a:2", "2");
        redis.setRedis(prefix + "b:1", "3");
        // getRedisKeys takes a prefix, not a glob, and b:1 is left out.
        assertEquals(new HashSet<>(Arrays.asList(prefix + "a:1", prefix + "a:2")), redis.getRedisKeys(prefix + "a:"));

        // deleteRedisBatch takes a glob pattern.
        redis.deleteRedisBatch(prefix + "a:*");
        assertTrue(redis.getRedisKeys(prefix + "a:").isEmpty());

        // expiredRedisBatch makes the matching keys expire, not deleted at once, and within 300
        // milliseconds they are gone.
        redis.expiredRedisBatch(prefix + "b:*");
        Thread.sleep(300);
        assertNull(redis.getRedis(prefix + "b:1"));
    }

    @Test
    void sequenceIdsCountPerDay() {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Send ids are the date, an underscore and the count padded to the given width, so the
        // first is _0001.
        assertEquals(today + "_0001", redis.getSendSequenceId(prefix + "send", 4));
        redis.getSendSequenceId(prefix + "send", 4);
        // The third call gives _0003. The counter lives under the key plus the date and has an
        // expiry, so each day starts from 1.
        assertEquals(today + "_0003", redis.getSendSequenceId(prefix + "send", 4));
        assertTrue(redis.getExpire(prefix + "send" + today) > 0);
        // Order ids have no underscore and count apart from send ids. Width 1 gives the second
        // order id as 2, with no padding.
        assertEquals(today + "00001", redis.getOrderSequenceId(prefix + "order", 5));
        assertEquals(today + "2", redis.getOrderSequenceId(prefix + "order", 1));
    }

    @Test
    void sequenceIdsStayUniqueAcrossInstances() throws Exception {
        AutowireCapableBeanFactory factory = context.getAutowireCapableBeanFactory();
        // Two separate RedisUtil instances share one Redis, so uniqueness has to come from Redis,
        // not from state in either object.
        List<RedisUtil> instances = Arrays.asList(factory.createBean(RedisUtil.class), factory.createBean(RedisUtil.class));
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<String>> ids = new ArrayList<>();
        // 400 send and 400 order ids come from 4 threads on alternating instances. Width 4 holds
        // 400, and the underscore keeps the two kinds apart.
        for (int i = 0; i < 400; i++) {
            RedisUtil instance = instances.get(i % 2);
            ids.add(pool.submit(() -> instance.getSendSequenceId(prefix + "send", 4)));
            ids.add(pool.submit(() -> instance.getOrderSequenceId(prefix + "order", 4)));
        }
        Set<String> unique = new HashSet<>();
        for (Future<String> id : ids) {
            unique.add(id.get());
        }
        pool.shutdown();
        // All 800 ids must be distinct, so no two calls received the same count.
        assertEquals(800, unique.size());
    }
}
