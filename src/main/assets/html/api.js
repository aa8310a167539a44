// Requests to the program server. done gets the answer's result array, or null when its status isn't OK.
var api = {
    base: 'http://programs.radio.example/api/',
    call: function (method, path, params, done) {
        var pairs = [];
        for (var key in params) {
            pairs.push(encodeURIComponent(key) + '=' + encodeURIComponent(params[key]));
        }
        var xhr = new XMLHttpRequest();
        xhr.open(method, api.base + path + (method == 'GET' && pairs.length ? '?' + pairs.join('&') : ''));
        xhr.onload = function () {
            var json = JSON.parse(xhr.responseText);
            done(json.status == 'OK' ? json.result : null);
        };
        xhr.onerror = function () {
            alert('서버에 연결할 수 없습니다.');
        };
        if (method == 'POST') {
            xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
        }
        xhr.send(method == 'POST' ? pairs.join('&') : null);
    }
};

function esc(text) {
    return String(text).replace(/[&<>"']/g, function (c) { return '&#' + c.charCodeAt(0) + ';'; });
}
