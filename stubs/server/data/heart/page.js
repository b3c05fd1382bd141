// Part of the replacement backend: what the pages share. q(name) reads the query string; post(path, data, done)
// sends the app's JSON envelope to the server's API and hands done the reply's dnData when errCode > 0.
function q(name) {
  var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
  return m ? decodeURIComponent(m[1]) : '';
}
function post(path, data, done) {
  var x = new XMLHttpRequest();
  x.open('POST', '/quanomex-web-1.1/' + path);
  x.setRequestHeader('Content-Type', 'application/json');
  x.onload = function () {
    var r = JSON.parse(x.responseText);
    if (r.errCode > 0) done(r.dnData); else alert(r.errMsg);
  };
  x.send(JSON.stringify({dnData: data, dnPlatType: 0}));
}
function el(tag, text, onclick) {
  var e = document.createElement(tag);
  e.textContent = text;
  if (onclick) e.onclick = onclick;
  return e;
}
