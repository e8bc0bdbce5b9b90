/*
 * Generic reply wrapper that maps the JSON keys RetCode, message and DataRows onto fields; Lombok
 * generates the accessors.
 */
package com.cydavio.core.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class HsfReceiveResult<T> {
   
    @JsonProperty("RetCode")
    private String retCode;
    
    @JsonProperty("message")
    private String message;
    
    @JsonProperty("DataRows")
    private T dataRows;
}
