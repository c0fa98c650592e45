// Stand-in for the billing service, not rebuilt: only what pay.purchasesdk calls.
package mm.yp.purchasesdk.auth;

public class AuthData
{
}
