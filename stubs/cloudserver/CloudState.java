/*
 * Part of the replacement for the maker's cloud API (see CloudServer): the records that more than
 * one group of endpoints reads. Each group keeps the rest of its records itself.
 */
package cloudserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudState {
    /** Accounts by account name (the e-mail the user signs in with). */
    public final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /** Devices bound to accounts, by device id; each names its owner account under "owner". */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
}
