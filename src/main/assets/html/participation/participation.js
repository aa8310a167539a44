// Shared by the channel pages (depth 0) and write.html (depth 1); the choice goes between them through Bridge params.
var clsParticipation = {
    first: function () {
        Bridge.setHistory(0);
        var code = Bridge.getChannelName();
        document.getElementById('channel').textContent = code;
        api.call('GET', 'chl/getChannelList.php', {}, function (result) {
            (result || []).forEach(function (channel) {
                if (channel.CC_CD == code) document.getElementById('channel').textContent = channel.CC_CH_NM;
            });
        });
    },
    choose: function (type) {
        Bridge.setParams(type);
        location.href = 'write.html';
    },
    write: function () {
        Bridge.setHistory(1);
        document.getElementById('type').textContent = Bridge.getParams();
    },
    send: function () {
        var name = document.getElementById('name').value, text = document.getElementById('content').value;
        if (!text.trim()) { alert('내용을 입력해 주세요.'); return; }
        var params = {CC_CD: Bridge.getChannelName(), PT_TYPE: Bridge.getParams(), PT_NAME: name, CONTENT: text};
        api.call('POST', 'par/setParticipation.php', params, function (result) {
            if (!result) { alert('보내지 못했습니다.'); return; }
            alert('보냈습니다. 감사합니다.');
            history.go(-1);
        });
    }
};
