/*
 * Builds LeanCloud instant-messaging signatures by calling cloud functions synchronously. It
 * copies the signature, timestamp and nonce fields of the returned map into a Signature. Login
 * signatures and conversation-start signatures go through two separate functions. Blacklist and
 * group signatures make no call and return null. SDK errors are rethrown as SignatureException
 * with the same code and message.
 */
package com.daltetec.com.xichuangzhu.lcim;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.Signature;
import com.avos.avoscloud.SignatureFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过云函数获取即时通讯的签名
 */
public class KeepAliveSignatureFactory implements SignatureFactory {
    @Override
    public Signature createSignature(String peerId, List<String> watchPeerIds) throws SignatureException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", peerId);
        try {
            // Blocks the calling thread until the cloud function answers, and sends only the peer
            // id, under the key "clientId".
            Object result = AVCloud.callFunction("getIMConnectSignature", params);
            // A result that is not a map yields null instead of a signature.
            if (result instanceof Map) {
                Map<String, Object> signMap = (Map<String, Object>) result;
                Signature signature = new Signature();
                signature.setSignature((String) signMap.get("signature"));
                // The timestamp can arrive as any JSON number type, so it is read through Number
                // and widened to long.
                signature.setTimestamp(((Number) signMap.get("timestamp")).longValue());
                signature.setNonce((String) signMap.get("nonce"));
                return signature;
            }
            return null;
        } catch (AVException e) {
            throw new SignatureException(e.getCode(), e.getMessage());
        }
    }

    @Override
    public Signature createConversationSignature(String conversationId, String clientId, List<String> targetIds, String
            action) throws SignatureException {
        Map<String, Object> signatureParams = new HashMap<String, Object>();
        // Uses the key "client_id" here and also sends the target ids as "memberIds";
        // conversationId and action are not sent.
        signatureParams.put("client_id", clientId);
        signatureParams.put("memberIds", targetIds);
        try {
            Object result = AVCloud.callFunction("getIMStartConversationSignature", signatureParams);
            if (result instanceof Map) {
                Map<String, Object> signMap = (Map<String, Object>) result;
                Signature signature = new Signature();
                signature.setSignature((String) signMap.get("signature"));
                signature.setTimestamp(((Number) signMap.get("timestamp")).longValue());
                signature.setNonce((String) signMap.get("nonce"));
                return signature;
            }
            return null;
        } catch (AVException e) {
            throw new SignatureException(e.getCode(), e.getMessage());
        }
    }


    @Override
    public Signature createBlacklistSignature(String clientId, String conversationId, List<String> targetIds, String action)
            throws SignatureException {
        return null;
    }

    @Override
    public Signature createGroupSignature(String clientId, String conversationId, List<String> targetIds, String action) throws SignatureException {
        return null;
    }
}
