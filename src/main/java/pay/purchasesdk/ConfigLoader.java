/*
 * Loads the app's payment configuration into the shared Global state before a purchase, and later
 * turns the final status into a listener call. initialize records the package, device status and
 * app check, then reads the config XML, checks it through Verifier and calls parseConfig.
 * parseConfig copies the ProgramId, ChannelCode and APPID values into Global, along with the alias
 * entries matching the current paycode and put channel. Global.setPaycode must therefore be set
 * before initialize, because the alias lookup compares against it. dispatchResult runs once an
 * order completes: it stops and uploads reporting, then calls the BillingCallback.
 */
package pay.purchasesdk;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mm.yp.purchasesdk.auth.AuthData;
import mm.yp.purchasesdk.config.ConfigReader;
import mm.yp.purchasesdk.fingerprint.Fingerprint;
import mm.yp.purchasesdk.fingerprint.IdentifyApp;
import mm.yp.purchasesdk.report.Reporter;
import mm.yp.purchasesdk.util.AppCheck;
import mm.yp.purchasesdk.util.AppInfo;
import mm.yp.purchasesdk.util.DeviceInfo;
import mm.yp.purchasesdk.util.Global;
import mm.yp.purchasesdk.util.Logger;
import mm.yp.purchasesdk.verify.Verifier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigLoader {

    private static final String TAG = ConfigLoader.class.getSimpleName();

    /**
     * Set true only when initialize reaches a successful outcome, including the branch where the
     * config yields no info.
     */
    private static boolean configLoaded = false;

    public static int initialize(Context context)
    {
        // Starts as 1200, the code returned when parsing throws. It becomes 1105 when the device
        // is not ready, or 0 on success.
        int ret = 1200;

        AppInfo.setPackageName(context.getPackageName());

        Global.setDeviceStatus(DeviceInfo.getStatus());

        Global.setAppChecked(AppCheck.check(context));

        Fingerprint.init();

        if (!Global.isDeviceReady())
        {
            // With the device not ready, no config is read and 1105 is returned.
            ret = 1105;
        }
        else
        {


            String xml = ConfigReader.readConfig();
            // A missing config is not an error here: NoConfig is flagged and the method still
            // returns 0.
            if (xml == null)
            {
                Global.setNoConfig(true);
            }
            else
            {
                String xmlInfo = Verifier.readInfo(xml);
                // When Verifier extracts no non-blank info from the XML, the config is treated as
                // absent and initialize returns 0 at once, without parsing.
                if ((xmlInfo == null) || (xmlInfo.trim().length() <= 0))
                {
                    Global.setNoConfig(true);
                    configLoaded = true;
                    return 0;
                }

                Global.setNoConfig(false);
                // Each of the three parse exceptions is logged and returns 1200, leaving
                // configLoaded false while NoConfig stays false.
                try
                {
                    parseConfig(xml);

                }
                catch (ParserConfigurationException e)
                {
                    e.printStackTrace();
                    Logger.error(TAG, "failed to read mmpay.xml." + "ParserConfigurationException ", e);
                    return ret;
                }
                catch (SAXException e)
                {
                    e.printStackTrace();
                    Logger.error(TAG, "failed to read mmpay.xml." + "SAXException ", e);
                    return ret;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    Logger.error(TAG, "failed to read mmpay.xml." + "io excetion ", e);
                    return ret;
                }

            }
            configLoaded = true;
            ret = 0;
        }

        return ret;
    }

    /**
     * Stores decrypted values from the first ProgramId, ChannelCode and APPID elements and from
     * the alias lists in Global. It returns 1210 when no alias under any aliasName element matches
     * the current paycode, and 0 otherwise. Put-channel aliases are applied only after a paycode
     * match.
     */
    public static int parseConfig(String xmlStr) throws IOException, ParserConfigurationException,
            SAXException
    {
        String aProgramId;
        String aliasProtype;
        String aliasName;
        String aliasChannel;
        Logger.debug(TAG, "enter parsetInfo");

        new AuthData();

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

        // getBytes uses the platform default charset, so how non-ASCII config text is parsed
        // depends on it.
        ByteArrayInputStream aInputStream = new ByteArrayInputStream(xmlStr.getBytes());
        Document aDocument = docBuilderFactory.newDocumentBuilder().parse(aInputStream);
        Element oElement = aDocument.getDocumentElement();

        // item(0) is null when the element is absent, so ProgramId, ChannelCode and APPID are each
        // required. A missing one throws NullPointerException, not one of the declared parse
        // exceptions.
        Element aProgramIdElement = (Element) oElement.getElementsByTagName("ProgramId").item(0);
        if (null != aProgramIdElement.getFirstChild())
        {
            // An empty ProgramId element leaves the id null, and that null is still passed through
            // decryptPapaya and stored.
            aProgramId = aProgramIdElement.getFirstChild().getNodeValue();
        }
        else
        {
            aProgramId = null;
        }

        Logger.debug(TAG, "aProgramId = " + aProgramId);
        aProgramId = IdentifyApp.decryptPapaya(aProgramId);
        Global.setProgramId(aProgramId);
        Logger.debug(TAG, "aProgramId = " + aProgramId);



        Element aChannelCodeElement = (Element) oElement.getElementsByTagName("ChannelCode").item(0);
        // ChannelCode and APPID keep their previous Global values when their elements are empty.
        if (null != aChannelCodeElement.getFirstChild())
        {
            String aChannelcode = aChannelCodeElement.getFirstChild().getNodeValue();
            aChannelcode = IdentifyApp.decryptPapaya(aChannelcode);
            Global.setChannelCode(aChannelcode);
            Logger.debug(TAG, "aChannelcode = " + aChannelcode);
        }


        Element aAPPIDElement = (Element) oElement.getElementsByTagName("APPID").item(0);
        if (null != aAPPIDElement.getFirstChild())
        {
            String aAPPID = aAPPIDElement.getFirstChild().getNodeValue();
            aAPPID = IdentifyApp.decryptPapaya(aAPPID);
            Global.setAppId(aAPPID);
            Logger.debug(TAG, "aAPPID = " + aAPPID);
        }

        // Despite its name, this works as a not-found flag: it stays true until some alias name
        // matches the paycode.
        Boolean find = true;
        NodeList nodeName = oElement.getElementsByTagName("aliasName");
        for (int j = 0; j < nodeName.getLength(); j++)
        {
            Element aNodeElement = (Element) oElement.getElementsByTagName("aliasName").item(j);
            NodeList nodes = aNodeElement.getElementsByTagName("alias");
            Logger.debug(TAG, "nodes.getLength() = " + nodes.getLength());
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Element aliasElement = (Element) nodes.item(i);
                aliasName = aliasElement.getAttribute("name");
                aliasProtype = aliasElement.getAttribute("paycode");
                aliasName = IdentifyApp.decryptPapaya(aliasName);
                Logger.debug(TAG, "name = " + aliasName);
                Logger.debug(TAG, "Global.getPaycode() = " + Global.getPaycode());

                // The decrypted name is trimmed but the stored paycode is not. For example, a name
                // decrypting to " 3001 " matches paycode "3001" but not " 3001".
                if (aliasName.trim().equals(Global.getPaycode()))
                {
                    aliasProtype = IdentifyApp.decryptPapaya(aliasProtype);
                    Global.setAliasPaycode(aliasProtype);
                    Logger.debug(TAG, "aliaspaycode = " + aliasProtype);
                    find = false;
                    // break only leaves the inner loop, so later aliasName groups are still
                    // scanned, and a later match overwrites the alias paycode.
                    break;
                }
            }
        }

        // Without a paycode alias, the put-channel section is skipped and 1210 is returned.
        if (find)
        {
            return 1210;
        }

        nodeName = oElement.getElementsByTagName("aliasChannel");
        for (int j = 0; j < nodeName.getLength(); j++)
        {
            Element aNodeElement = (Element) oElement.getElementsByTagName("aliasChannel").item(j);
            NodeList nodes = aNodeElement.getElementsByTagName("alias");
            Logger.debug(TAG, "nodes.getLength() = " + nodes.getLength());

            for (int i = 0; i < nodes.getLength(); i++)
            {
                Element aliasElement = (Element) nodes.item(i);
                String putchannelName = aliasElement.getAttribute("name");
                aliasChannel = aliasElement.getAttribute("putchannel");
                Logger.debug(TAG, "name = " + putchannelName);
                Logger.debug(TAG, "putchannel = " + aliasChannel);
                Logger.debug(TAG, "Global.getPutChannel() = " + Global.getPutChannel());

                // Each alias whose trimmed name equals the current put channel replaces it with
                // its putchannel attribute. The loop does not stop at the first match.
                if (putchannelName.trim().equals(Global.getPutChannel()))
                {
                    try
                    {
                        // Any exception from setPutChannel is logged, and the scan carries on with
                        // the next alias.
                        Global.setPutChannel(aliasChannel);
                    }
                    catch (Exception e)
                    {
                        Logger.error(TAG, "PutChannel Error! you must input 0-1295 numbers", e);
                    }
                    Logger.debug(TAG, "aliasputchannel = " + aliasChannel);
                }
            }
        }


        return 0;
    }

    /**
     * Runs on the response thread after an order ends, stopping and uploading reporting before the
     * listener is told.
     */
    public static void dispatchResult(Handler oriHandler, Handler responseHandler, BillingCallback callback, int statusCode)
    {
        Reporter.stop();
        Reporter.upload();
        String TAG = "PurchaseInternal";
        // Only status 1001 delivers a map holding the order paycode and trade id. Every other
        // status delivers null, so listeners must accept a null map on failure.
        if (1001 == statusCode)
        {
            // ok
            HashMap hm = new HashMap();
            hm.put("Paycode", Global.getOrderPaycode());
            hm.put("TradeID", Global.getTradeId());
            if (1001 == statusCode)
                callback.onBillingFinish(statusCode, hm);
        }
        else
        {
            // failure
            HashMap hm;
            if (PurchaseTask.isAuthPassed())
            {
                hm = new HashMap();
            }
            Logger.info(TAG, " order fail =" + statusCode);
            callback.onBillingFinish(statusCode, null);
        }
    }
}
