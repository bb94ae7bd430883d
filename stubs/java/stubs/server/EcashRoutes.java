// Stand-in servers (stubs.server): the e-cash H5 page that EcashMainActivity loads (its URL
// constant, http://pay.cardpay.example:13590/pay/quickPass.html). A plain working page: it calls
// only what the app's bridge "interactiveJs" (EcashInteractiveJs) offers and defines the functions
// the app calls on it (searchNFC, isopenNFC, show, readStart, readEnd, writeTag, backstageFail,
// skip, finishLoad).
package stubs.server;

public class EcashRoutes {

    static final String PAGE = "http://pay.cardpay.example:13590/pay/quickPass.html";

    public static void register() {
        StubServers.on(PAGE, new Route() {
            @Override
            public String answer(Exchange ex) {
                ex.contentType("text/html;charset=UTF-8");
                return HTML;
            }
        });
    }

    static final String HTML = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8">
            <meta name="viewport" content="width=device-width,initial-scale=1">
            <title>电子现金</title></head>
            <body>
            <div id="index">
              <h3>电子现金</h3>
              <p id="nfc"></p>
              <button onclick="research()">查询余额</button>
              <p><input id="money" type="number" placeholder="圈存金额（元）">
              <button onclick="recharge()">圈存</button></p>
            </div>
            <div id="card" style="display:none">
              <p id="tip"></p>
              <div id="info"></div>
              <button onclick="home()">返回</button>
            </div>
            <script>
            var js = window.interactiveJs;
            function $(id) { return document.getElementById(id); }
            function page(name) {
              $('index').style.display = name == 'index' ? '' : 'none';
              $('card').style.display = name == 'index' ? 'none' : '';
              js.recoderInterface(name);
            }
            function home() { page('index'); }
            function tip(text) { $('tip').innerText = text; }
            function research() { js.inforAction('research'); page('card'); tip('请将银行卡贴近手机背面'); $('info').innerHTML = ''; }
            function recharge() {
              var money = $('money').value;
              if (!/^\\d+$/.test(money)) { alert('请输入整数金额'); return; }
              js.inforRead(JSON.stringify({money: money, action: 'recharge'}));
              page('card'); tip('请将银行卡贴近手机背面'); $('info').innerHTML = '';
            }
            function searchNFC(state) {
              $('nfc').innerText = state.ifSupportNfc == '1' ? '本机不支持NFC'
                : state.ifOpenNfc == '1' ? 'NFC未打开' : 'NFC已打开';
              if (state.ifSupportNfc == '0' && state.ifOpenNfc == '1' && confirm('去打开NFC？')) js.setNFC();
            }
            function isopenNFC() { js.judgeNFC(); }
            function finishLoad() { js.recoderInterface('index'); }
            function show() {
              var card = JSON.parse(js.getCardInfo());
              tip(card.bankType + '  客服 ' + card.phone);
              var html = '<p>电子现金余额：' + card.money + ' 元</p>';
              (card.result || []).forEach(function (r) {
                html += '<p>' + r.TransDate + ' ' + r.TransDesc + ' ' + r.TransactionAmount + '</p>';
              });
              $('info').innerHTML = html;
            }
            function readStart() { tip('正在圈存，请勿移开卡片'); }
            function readEnd(reason) { tip('圈存失败：' + reason); }
            function writeTag(txn) {
              var r = JSON.parse(js.getRechargeResult() || '{}');
              tip(txn.status == '0' ? '圈存成功' : '圈存失败：' + (r.failReason || ''));
              $('info').innerHTML = '<p>卡号：' + (r.cardNum || '') + '</p><p>圈存金额：' + (r.rechageMoney || '')
                + ' 元</p><p>余额：' + (r.residualMoney || '') + '</p>';
            }
            function backstageFail() { tip('交易失败，请重试'); }
            function skip() { if ($('index').style.display == 'none') home(); }
            </script>
            </body></html>
            """;
}
