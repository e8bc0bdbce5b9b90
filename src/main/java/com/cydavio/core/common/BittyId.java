/*
 * Generates Snowflake IDs, either as decimal strings or as upper-case base-32 codes. Both methods
 * share one hutool Snowflake per bean, and whichever method runs first creates it. The worker and
 * datacenter IDs for that Snowflake come from a shared Redis counter. Each initialisation
 * therefore draws a new counter value, so instances sharing the Redis key get different ID pairs.
 */
package com.cydavio.core.common;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 短ID生成
 */
@Component
public class BittyId {

    private final String WORKER = "SNOWFLAKE:WORKER:";
    /**
     * The counter value is split by 31, giving a workerId from 0 to 30 and a dataCenterId equal to
     * the quotient.
     */
    private final long radix = 31;// workerId/datacenterId 的进位基数


    @Resource
    private RedisUtil redis;
    private Snowflake snowflake = null;

    /**
     * 返回ID nrc
     * @return 雪花ID字符串
     */
    public String nrc(){

        // Created on first use and then reused, so the Redis counter is only touched once per
        // Snowflake.
        if(null == snowflake){
            SnowflakeModule module =getSnowflakeModule();
            snowflake = IdUtil.createSnowflake(
                module.workerId,
                module.dataCenterId);
        }

        return snowflake.nextIdStr();
    }

    /**
     * 编码 code
     * @return 32进制大写编码
     */
    public String code(){
        if(null == snowflake){
            SnowflakeModule module =getSnowflakeModule();
            snowflake = IdUtil.createSnowflake(
                module.workerId,
                module.dataCenterId);
        }
        // Base 32 uses the digits 0-9 and a-v, which are upper-cased here; this gives a shorter
        // string than nrc for the same kind of ID.
        return Long.toString(snowflake.nextId(), 32).toUpperCase();
    }

    private SnowflakeModule getSnowflakeModule(){
        Long id = redis.incr(WORKER);
        // Example: a counter value of 70 gives dataCenterId 70/31 = 2 and workerId 70 - 62 = 8.
        long dataCenterId = id / radix;  // datacenterId
        long workerId = id -  radix * dataCenterId;  // id%31
        //防止溢出，回拨
        if(dataCenterId > radix){
            redis.incrReset(WORKER);
            return getSnowflakeModule();
        }

        return new SnowflakeModule(workerId, dataCenterId);
    }

    /**
     * 雪花算法的 workerId 与 dataCenterId
     */
    public class SnowflakeModule{
        private Long workerId;
        private Long dataCenterId;

        public Long getWorkerId() {
            return workerId;
        }

        public Long getDataCenterId() {
            return dataCenterId;
        }

        public void setWorkerId(Long workerId) {
            this.workerId = workerId;
        }

        public void setDataCenterId(Long dataCenterId) {
            this.dataCenterId = dataCenterId;
        }

        public SnowflakeModule(Long workerId, Long dataCenterId){
            this.workerId = workerId;
            this.dataCenterId = dataCenterId;
        }

    }


}
