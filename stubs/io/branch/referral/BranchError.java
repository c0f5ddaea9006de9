// Stand-in for the Branch SDK's BranchError (the real SDK only talks to Branch's servers: see README).
package io.branch.referral;

/**
 * Empty here; the SDK's BranchError carries a message and error code.
 */
public class BranchError {
}
