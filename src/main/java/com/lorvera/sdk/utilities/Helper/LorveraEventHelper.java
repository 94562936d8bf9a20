/*
 * Turns a command URL into a map of its query parameters plus a "command" entry, or returns null
 * when the URL is rejected. parseCommandUrl cuts off a fixed-length prefix, splits the rest at the
 * first '?', checks the command against a fixed list and only then builds the result. The class
 * keeps no state between calls.
 */
package com.lorvera.sdk.utilities.Helper;

import com.lorvera.sdk.utilities.LorveraLogController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LorveraEventHelper {

    public Map<String, String> parseCommandUrl(String url) {
        LorveraLogController.debug("[LorveraEventHelper] parseCommandUrl url :" + url);
        // The first eight characters are dropped without being checked, so a URL shorter than that
        // makes substring throw rather than return null.
        String contents = url.substring(8);
        Map<String, String> parameters = new HashMap<>();
        int queryIndex = contents.indexOf('?');
        String command;

        if (queryIndex != -1) {
            command = contents.substring(0, queryIndex);

            String query = contents.substring(queryIndex + 1);

            // Keys and values are stored as raw text with no URL decoding, and a repeated key
            // keeps its last value. A trailing '?' gives one empty item, so "close?" is rejected
            // by the check below.
            for (String parameter : query.split("&")) {
                int equalsIndex = parameter.indexOf('=');
                // Every query item must contain '='. Without it, the URL is rejected.
                if (equalsIndex == -1) {
                    return null;
                }
                String key = parameter.substring(0, equalsIndex);
                String value = parameter.substring(equalsIndex + 1);
                parameters.put(key, value);
            }
        } else {
            command = contents;
        }

        if (!isKnownCommand(command)) {
            LorveraLogController.debug("[LorveraEventHelper] parseCommandUrl " + url + " command " + command + " is unknown");
            return null;
        } else if (!hasRequiredParameters(command, parameters)) {
            LorveraLogController.debug("[LorveraEventHelper] parseCommandUrl " + url + " command  URL" + url + " is missing parameters");
            return null;
        }

        Map<String, String> commandMap = new HashMap<>();
        // Parameters are added before "command", so the parsed command is kept over a query key
        // named "command".
        commandMap.putAll(parameters);
        commandMap.put("command", command);
        return commandMap;
    }

    private boolean isKnownCommand(String command) {
        // Only "close" and "takePhoto" pass, and the match is exact and case-sensitive.
        List<String> knownCommands = Arrays.asList("close", "takePhoto");

        return knownCommands.contains(command);
    }

    private boolean hasRequiredParameters(String command, Map<String, String> parameters) {

        return true;
    }

}
