/*
 * An AccountCredentials subtype that declares no members of its own.
 */
package com.albelix.esWeb;

import com.albelix.accounts.AccountCredentials;

public class ESCredentials extends AccountCredentials {
}
