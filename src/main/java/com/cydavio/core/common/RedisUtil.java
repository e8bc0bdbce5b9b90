/*
 * Wraps a RedisTemplate of String keys and values with helpers for plain values, hashes, sets,
 * counters, expiry and pattern-matched bulk work. The lock pair is built on the private setNX,
 * which uses getExpire and deleteRedis to clear a key that has no expiry before trying to claim
 * it. Bulk delete and the short-expiry rewrite both take their keys from the private cursor-based
 * scan. The two sequence-ID methods share one scheme: Redis creates or bumps a per-day counter
 * key, then a matching padding method zero-pads the number and prefixes it with the date.
 */
package com.cydavio.core.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.stereotype.Component;

@Component
public class RedisUtil {

    private static final Logger log = LoggerFactory.getLogger(RedisUtil.class);

    /**
     * Claims the key with the key itself as the value, and the timeout is in seconds. Returns
     * false when the key is already held or when Redis throws.
     */
    public boolean lock(String key, long timeout) {
        return setNX(key, key, timeout);
    }

    /**
     * Deletes the key outright, with no check of its value.
     */
    public void unlock(String key) {
        deleteRedis(key);
    }

    /**
     * Shared by every method. Keys and values are handled as Strings here, while the callback
     * methods work on their raw byte form.
     */
    @Resource
    private RedisTemplate<String, String> redis;

    /**
     * Increments the counter, which Redis starts from 0 so the first call returns 1, and resets
     * its TTL to timeout seconds on every call. The key therefore expires only after timeout
     * seconds with no increment.
     */
    public Long incr(final String key, final long timeout) {
        return redis.execute((RedisCallback<Long>) connection -> {
            Long i = connection.incr(key.getBytes());
            connection.expire(key.getBytes(), timeout);
            connection.close();
            return i;
        });
    }
    public Long incr(final String key) {
        return redis.execute((RedisCallback<Long>) connection -> {
            Long i = connection.incr(key.getBytes());
            connection.close();
            return i;
        });
    }
    /**
     * Deletes the counter key, so the next incr starts again at 1.
     */
    public void incrReset(String key) {
        redis.execute((RedisCallback<Void>) connection -> {
            connection.del(key.getBytes());
            connection.close();
            return null;
        });
    }


    /**
     * Returns the SETNX result; res keeps its initial false when any exception is thrown.
     */
    private Boolean setNX(final String key, final String value, final long timeout) {
        Boolean res = false;
        try {
            // a lock key left without expiry would never be released, so drop it first
            if (getExpire(key) == -1){
                deleteRedis(key);
            }
            res = redis
                .execute((RedisCallback<Boolean>) connection -> {
                    Boolean t = connection.setNX(key.getBytes(), value.getBytes());
                    // Expiry is set only on a fresh claim, so a failed attempt never extends the
                    // current holder's lifetime.
                    if (t != null && t) {
                        connection.expire(key.getBytes(), timeout);
                    }
                    connection.close();
                    return t;
                });
        } catch (Exception e) {
            log.error("setNX redis error, key : {}", key);
        }
        return res;
    }

    /**
     * putAll and expire are separate commands; the TTL covers the whole hash, including fields
     * written earlier.
     */
    public void setRedisForHash(String key, Map<?,?> value, long timeout, TimeUnit unit) {
        redis.opsForHash().putAll(key, value);
        redis.expire(key, timeout, unit);
    }

    /**
     * Each member is added with its own SADD call, and the TTL is set once after all adds. An
     * empty set adds nothing, and expire then acts on whatever the key already holds.
     */
    public void setRedisForSet(String key, Set<String> value, long timeout, TimeUnit unit) {
        value.forEach(v -> {
            redis.opsForSet().add(key, v);
        });
        redis.expire(key, timeout, unit);
    }

    /**
     * Same adds without touching expiry, so an existing TTL is kept.
     */
    public void setRedisForSet(String key, Set<String> value) {
        value.forEach(v -> {
            redis.opsForSet().add(key, v);
        });
    }

    /**
     * Overwrites the value while keeping the remaining lifetime in whole minutes. Keys with no
     * expiry (-1), missing keys (-2) and a result of 0 fail the m > 0 check, so nothing is written
     * for them.
     */
    public void reSetRedis(String key, String value)
    {
        Long m = redis.getExpire(key, TimeUnit.MINUTES);
        if (m > 0) {
            redis.opsForValue().set(key, value, m, TimeUnit.MINUTES);
        }
    }

    /**
     * Treats the argument as a prefix: "user:" becomes the KEYS pattern "user:*".
     */
    public Set<String> getRedisKeys(String pattern)
    {
        return redis.keys(pattern + "*");
    }
    public String getRedis(String key)
    {
        return redis.opsForValue().get(key);
    }

    /**
     * Does not touch Redis; it logs a warning with the key and returns null.
     */
    public String getRedisFallBack(String key)
    {
        log.warn("Redis降级处理!!!key={}",key);
        return null;
    }

    public Map getRedisForHash(String key)
    {
        return redis.opsForHash().entries(key);
    }

    public Set<String> getRedisForSet(String key)
    {
        return redis.opsForSet().members(key);
    }

    public void deleteRedis(String key)
    {
        redis.delete(key);
    }

    public void deleteRedis(final Collection<String> keys)
    {
        redis.delete(keys);
    }


    /**
     * Deletes each matched key one at a time as the scan yields it.
     */
    public void deleteRedisBatch(String pattern) {
        scan(pattern,item -> {
            String key = new String(item,StandardCharsets.UTF_8);
            redis.delete(key);
        });
    }

    /**
     * Rewrites each matched key with its current string value and a 100 ms TTL, so the keys vanish
     * shortly afterwards rather than at once.
     */
    public void expiredRedisBatch(String pattern) {
        scan(pattern,item -> {
            String key = new String(item,StandardCharsets.UTF_8);
            String content = redis.opsForValue().get(key);
            redis.opsForValue().set(key,content,100,TimeUnit.MILLISECONDS);
        });
    }

    /**
     * Walks all keys matching pattern with SCAN inside one connection callback, using
     * Long.MAX_VALUE as the count hint. The try-with-resources closes the cursor, and an
     * IOException from closing it is only logged.
     */
    private void scan(String pattern,Consumer<byte[]> consumer){
        redis.execute((RedisCallback<Object>) connection -> {
            try (Cursor<byte[]> cursor = connection.scan(ScanOptions.scanOptions().count(Long.MAX_VALUE).match(pattern).build())) {
                cursor.forEachRemaining(consumer);
            } catch (IOException e) {
                log.error("",e);
            }
            return null;
        });
    }

    public void setRedis(String key, String value)
    {
        redis.opsForValue().set(key, value);
    }

    public Long getExpire(String key, TimeUnit timeUnit)
    {
        return redis.getExpire(key, timeUnit);
    }

    /**
     * Remaining TTL in seconds. Redis reports -1 for a key with no expiry and -2 for a missing
     * key.
     */
    public Long getExpire(String key)
    {
        return redis.getExpire(key);
    }

    public void setRedis(String key, String value, long timeout, TimeUnit timeUnit)
    {
        redis.opsForValue().set(key, value, timeout, timeUnit);
    }

    /**
     * INCRBY/DECRBY treat a missing key as 0, so increment("k", 5) on a new key returns 5.
     */
    public Long increment (String key, long number) {
        return redis.opsForValue().increment(key,number);
    }

    public Long decrement (String key, long number) {
        return redis.opsForValue().decrement(key,number);
    }


    /**
     * synchronized serialises callers on this bean only. The counter key is keyName plus today's
     * yyyyMMdd: the first caller of the day creates it as "1" with a one-day TTL, and later
     * callers INCR it. With length 4 and the 7th call of the day, the result is the date, an
     * underscore, then "0007".
     */
    public synchronized String getSendSequenceId(String keyName, int length){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateStr = sdf.format(new Date());
        String redisKey = keyName + dateStr;
        String sequence = "1";
        if (!redis.opsForValue().setIfAbsent(redisKey, sequence, 1, TimeUnit.DAYS)) {
            sequence = String.valueOf(redis.opsForValue().increment(redisKey));
        }
        return this.getNullBit(dateStr, sequence, length);
    }

    /**
     * Left-pads str with zeros up to length. A longer str is kept as it is, and a null str yields
     * the date, an underscore and "null".
     */
    public String getNullBit(String dateStr, String str, int length){
        if (str != null) {
            int x;
            int minus = length - str.length();
            for (x = 0; x < minus; x++) {
                str = "0" + str;
            }
        }
        return dateStr + "_" + str;
    }

    /**
     * Uses the same per-day counter scheme as getSendSequenceId, but joins the date and the padded
     * number with no separator, e.g. the date followed by "0007".
     */
    public synchronized String getOrderSequenceId(String keyName, int length){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateStr = sdf.format(new Date());
        String redisKey = keyName + dateStr;
        String sequence = "1";
        if (!redis.opsForValue().setIfAbsent(redisKey, sequence, 1, TimeUnit.DAYS)) {
            sequence = String.valueOf(redis.opsForValue().increment(redisKey));
        }
        return this.getOrderNullBit(dateStr, sequence, length);
    }

    public String getOrderNullBit(String dateStr, String str, int length){
        if (str != null) {
            int x;
            int minus = length - str.length();
            for (x = 0; x < minus; x++) {
                str = "0" + str;
            }
        }
        return dateStr + str;
    }
}
