/*
 * Holds an Account array on top of CloudServicesResponse and prints it element by element through
 * Arrays.toString.
 */
package com.rb.util.progress.cs;

import java.util.Arrays;

public class GetAccountsResponse extends CloudServicesResponse {
	
	private Account[] accounts;

	public Account[] getAccounts() {
		return accounts;
	}

	public void setAccount(Account[] accounts) {
		this.accounts = accounts;
	}
	
	@Override
	public String toString() {
		return "GetAccountsResponse[ " + Arrays.toString(accounts) + " ]";
	}

	

}
