#!/usr/bin/env python3
"""Stand-in for the app's backend (not the real service).

Every host the app names is this one server: it routes by path only. State lives in memory,
seeded from stubs/data.json (POST /stub/reset reloads it). Verification codes are printed as
"SMS <phone> <code>" and served at GET /sms/outbox?phone=P.

    python3 stubs/server.py --port 8765        (binds 127.0.0.1 only)
"""
import argparse, datetime, hashlib, json, os, random, secrets, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
IMG = "https://img.example"
CARD = ("name", "avatar", "phone", "desc", "city", "company", "company_position", "career_text",
        "weixin_account", "weixin_visibility", "remark")
LOCK = threading.RLock()
S = {}  # the state, see load()


class Reply(Exception):
    """Raised by handlers to answer at once with this JSON."""
    def __init__(self, body):
        self.body = body


def err(code, message):
    return Reply({"error": {"code": code, "message": message}})


def ms(text):
    t = datetime.datetime.strptime(text, "%Y-%m-%d %H:%M")
    return int(t.replace(tzinfo=datetime.timezone(datetime.timedelta(hours=8))).timestamp() * 1000)


def now_ms():
    return int(time.time() * 1000)


def avatar_url(name):
    return IMG + "/avatar/" + name + ".png" if name else ""


# ---------------------------------------------------------------- state

def load():
    with open(DATA_FILE, encoding="utf-8") as f:
        data = json.load(f)
    users = {}
    for u in data["users"]:
        users[u["uid"]] = dict(u, avatar=avatar_url(u["avatar"]), registered_at=ms(u["registered_at"]))
    gen = data["generated_users"]
    for i in range(gen["count"]):
        uid = gen["uid_from"] + i
        users[uid] = dict({k: "" for k in CARD}, uid=uid, name=gen["name"] % (i + 1), avatar=avatar_url("member%d" % uid),
                          phone=gen["phone_prefix"] + str(uid), city=gen["city"], registered_at=ms(gen["registered_at"]),
                          friends_visibility="PUBLIC")
    for u in users.values():
        u["token"] = "tok-%d" % u["uid"]
    groups = {}
    for gr in data["groups"]:
        members = list(gr["members"])
        if gr.get("generated_members"):
            members += [gen["uid_from"] + i for i in range(gen["count"])]
        groups[gr["id"]] = dict(gr, avatar=IMG + "/img/" + gr["avatar"] + ".png", members=members)
    legos = {}
    for lg in data["legos"]:
        legos[lg["id"]] = dict(lg, created_at=ms(lg["at"]))
    notes = [dict(n, timestamp=ms(n["at"])) for n in data["notifications"]]
    likes = data["generated_likes"]
    newest = ms(likes["newest"])
    for i in range(likes["count"]):
        notes.append({"uid": likes["uid"], "type": "group_lego_like", "timestamp": newest - i * likes["step_minutes"] * 60000,
                      "auditor": likes["auditor_from"] + i % gen["count"], "lego": likes["lego_ids"][i % len(likes["lego_ids"])]})
    for i, n in enumerate(notes):
        n["key"] = "n-%d" % (i + 1)
    S.clear()
    S.update(users=users, groups=groups, legos=legos, notifications=notes, recommend=list(data["recommend"]),
             friends={frozenset((a, b)): ms(at) for a, b, at in data["friendships"]},
             applications=[dict(a, created_at=ms(a["at"])) for a in data["applications"]],
             notices=[dict(n, id=i + 1, created_at=ms(n["at"])) for i, n in enumerate(data["notices"])],
             positions=data["positions"], provinces=data["provinces"], codes={}, sessions={}, serial=len(notes))


def user_obj(u, with_phone=True):
    o = {k: u.get(k, "") for k in CARD}
    o.update(uid=u["uid"], career={"career_text": u.get("career_text", "")}, registered_at=u["registered_at"])
    if not with_phone:
        o["phone"] = ""
    return o


def brief(uid):
    u = S["users"][uid]
    return {"uid": uid, "name": u["name"], "avatar": u["avatar"]}


def user(uid, what="用户不存在"):
    try:
        return S["users"][int(uid)]
    except (KeyError, ValueError, TypeError):
        raise err(404, what)


def me(p):
    """The caller: by token when one is given, else by the uid parameter."""
    tok = p.get("token")
    if tok:
        for u in S["users"].values():
            if u["token"] == tok:
                return u
        raise err(401, "登录已失效，请重新登录")
    if not p.get("uid"):
        raise err(401, "请先登录")
    return user(p.get("uid"))


def friends_of(uid):
    out = []
    for pair, at in S["friends"].items():
        if uid in pair:
            other = [x for x in pair if x != uid][0]
            out.append((other, at))
    return out


def group(gid):
    if gid not in S["groups"]:
        raise err(404, "群不存在")
    return S["groups"][gid]


def group_obj(gr):
    return {"id": gr["id"], "group": gr["group"], "owner_uid": gr["owner_uid"], "member_count": len(gr["members"]),
            "desc": gr["desc"], "avatar": gr["avatar"]}


def lego(lid):
    try:
        return S["legos"][int(lid)]
    except (KeyError, ValueError, TypeError):
        raise err(404, "内容不存在")


def feed_item(lg):
    return {"lego_id": lg["id"], "title": lg["title"], "summary": lg["summary"],
            "icon": IMG + "/img/lego-%d.png" % lg["id"], "city": lg["city"], "created_at": lg["created_at"],
            "author": brief(lg["author"]),
            "content": {"json_data": lg["json_data"], "extra": {"quote": lg["quote"], "quoter": lg["quoter"]},
                        "items": [{"type": "content", "url": "https://www.portal.example/box/?lego=%d" % lg["id"]}]}}


def session_obj(lg):
    author = dict(brief(lg["author"]), level=1, title="", avatar_widget="")
    theme = {"lego_id": lg["id"], "parent_lego_id": 0, "root_lego_id": lg["id"], "created_at": lg["created_at"],
             "answer": {"title": lg["title"], "cover_img": {"src": IMG + "/cover/lego-%d.png" % lg["id"]}},
             "other": {"trust": lg["id"] % 7, "quote": lg["quote"], "quoter": lg["quoter"]}}
    return {"timestamp": lg["created_at"], "theme": theme, "author": author, "need_group_lego_audit": False}


def notification_obj(n):
    payload = {}
    for k in ("source_user", "auditor", "commenter"):
        if k in n:
            payload[k] = brief(n[k])
    if "lego" in n:
        lg = S["legos"][n["lego"]]
        payload["lego"] = {"id": lg["id"], "title": lg["title"], "summary": lg["summary"]}
    if "group" in n:
        payload["group"] = {"id": n["group"], "group": S["groups"][n["group"]]["group"]}
    for k in ("comment", "is_reply"):
        if k in n:
            payload[k] = n[k]
    return {"key": n["key"], "type": n["type"], "timestamp": n["timestamp"], "payload": payload}


def add_notification(uid, type_, **refs):
    S["serial"] += 1
    latest = max([n["timestamp"] for n in S["notifications"]] + [0])
    S["notifications"].append(dict(refs, uid=uid, type=type_, key="n-%d" % S["serial"], timestamp=max(now_ms(), latest + 1)))


def num(p, key, default):
    try:
        return int(p.get(key) or default)
    except ValueError:
        raise err(400, "参数 %s 不正确" % key)


def page(items, start, limit):
    return items[start:start + limit], start + limit < len(items)


def has(kw, *texts):
    kw = kw.lower()
    return any(kw in (t or "").lower() for t in texts)


# ---------------------------------------------------------------- passport (login)

def session_open(p):
    sid = secrets.token_hex(8)
    uid = random.randint(100000, 999999)
    S["sessions"][sid] = uid
    return {"err_no": 0, "result": {"cookie": "sid=" + sid, "uid": uid}}


def code_send(p):
    phone = str(p.get("phone", ""))
    if len(phone) != 11 or not phone.isdigit():
        return {"err_no": 0, "result": {"err_code": 1001, "err_msg": "手机号格式不正确"}}
    code = "%06d" % random.randint(0, 999999)
    S["codes"][phone] = code
    print("SMS %s %s" % (phone, code), flush=True)
    return {"err_no": 0, "result": {}}


def sms_outbox(p):
    phone = str(p.get("phone", ""))
    if phone not in S["codes"]:
        raise err(404, "没有验证码")
    return {"phone": phone, "code": S["codes"][phone]}


def check_code(p):
    phone, code = str(p.get("phone", "")), str(p.get("code", ""))
    if not code or S["codes"].get(phone) != code:
        raise Reply({"err_no": 1, "result": {"err_code": 1002, "err_msg": "验证码错误"}})
    return phone


def logged_in(u):
    return {"err_no": 0, "result": dict(user_obj(u), token=u["token"])}


def login_code(p):
    phone = check_code(p)
    found = [u for u in S["users"].values() if u["phone"] == phone]
    if not found:
        return {"err_no": 0, "result": {"err_code": 1009, "err_msg": "该手机号尚未注册"}}
    del S["codes"][phone]
    return logged_in(found[0])


def register_code(p):
    phone = check_code(p)
    if any(u["phone"] == phone for u in S["users"].values()):
        return {"err_no": 0, "result": {"err_code": 1010, "err_msg": "该手机号已注册"}}
    uid = max(S["users"]) + 1
    u = dict({k: "" for k in CARD}, uid=uid, name="用户" + phone[-4:], phone=phone, registered_at=now_ms(),
             friends_visibility="PUBLIC", token="tok-%d-%s" % (uid, secrets.token_hex(4)))
    S["users"][uid] = u
    del S["codes"][phone]
    return logged_in(u)


# ---------------------------------------------------------------- users and cards

def user_get(p):
    u = user(p.get("uid"))
    o = user_obj(u, str(p.get("with_phone")).lower() in ("true", "1"))
    tok = p.get("token")
    if tok and tok != u["token"] and u.get("weixin_visibility") == "PRIVATE":
        o["weixin_account"] = "用户未公开"
    return o


def put_field(field, key=None, allowed=None, required=False):
    """A card put: the caller (token, else body uid) gets body[key] stored as field."""
    def handler(p):
        try:
            u = me(p)
        except Reply as r:
            return {"err_no": 0, "result": {"err_code": r.body["error"]["code"], "err_msg": r.body["error"]["message"]}}
        value = p.get(key or field)
        if not isinstance(value, str) or (required and not value.strip()):
            return {"err_no": 0, "result": {"err_code": 1003, "err_msg": "%s不能为空" % (key or field)}}
        if allowed and value not in allowed:
            return {"err_no": 0, "result": {"err_code": 1003, "err_msg": "%s只能是 %s" % (field, "/".join(allowed))}}
        u[field] = value
        return {"err_no": 0, "result": {}}
    return handler


def introduction_get(p):
    other = user(p.get("other_uid"))
    owned = [gr for gr in S["groups"].values() if gr["owner_uid"] == other["uid"]]
    viewer = int(p.get("uid") or 0)
    return dict(user_obj(other, with_phone=False), flowers=[], group=group_obj(owned[0]) if owned else {},
                is_friend=frozenset((viewer, other["uid"])) in S["friends"])


def user_by_account(p):
    acc = str(p.get("account", "")).strip()
    for u in S["users"].values():
        if acc and acc in (u["phone"], u["weixin_account"], str(u["uid"])):
            return user_obj(u, with_phone=False)
    raise err(404, "用户不存在")


def user_search(p):
    kw = str(p.get("keywords", "")).strip()
    hits = [user_obj(u, False) for uid, u in sorted(S["users"].items())
            if kw and has(kw, u["name"], u["desc"], u["company"])]
    return page(hits, num(p, "offset", 0), num(p, "limit", 10))[0]


def user_info_list(p):
    u = user(p.get("uid"))
    before = num(p, "start_registered_at", 2 ** 63 - 1)
    rows = sorted((S["users"][f] for f, _ in friends_of(u["uid"])), key=lambda x: -x["registered_at"])
    return [user_obj(x) for x in rows if x["registered_at"] < before][:num(p, "limit", 200)]


def position_candidates(p):
    me(p)
    return {"err_code": 0, "list": S["positions"]}


def city_candidates(p):
    parent = num(p, "parent_id", 0)
    if parent == 0:
        return {"err_code": 0, "list": [{"id": pr["id"], "name": pr["name"]} for pr in S["provinces"]]}
    for pr in S["provinces"]:
        if pr["id"] == parent:
            return {"err_code": 0, "list": [{"id": parent * 100 + i + 1, "name": c} for i, c in enumerate(pr["cities"])]}
    raise err(404, "没有这个地区")


# ---------------------------------------------------------------- friends

def application_send(p):
    try:
        src, dst = user(p.get("source_uid"))["uid"], user(p.get("target_uid"))["uid"]
    except Reply:
        return {"err_code": 404, "err_msg": "用户不存在"}
    if src == dst:
        return {"err_code": 1, "err_msg": "不能添加自己为好友"}
    if frozenset((src, dst)) in S["friends"]:
        return {"err_code": 2, "err_msg": "你们已经是好友了"}
    if any(a["source"] == src and a["target"] == dst and a["status"] == "pending" for a in S["applications"]):
        return {"err_code": 3, "err_msg": "已发送过好友申请，请等待对方通过"}
    at = now_ms()
    S["applications"].append({"source": src, "target": dst, "created_at": at, "status": "pending"})
    S["notices"].append({"id": len(S["notices"]) + 1, "uid": dst, "type": "user_friend_apply", "from": src, "created_at": at})
    add_notification(dst, "user_friend_apply", source_user=src)
    return {"err_code": 0}


def application_accept(p):
    src, dst = num(p, "source_uid", 0), num(p, "target_uid", 0)
    pending = [a for a in S["applications"] if a["source"] == src and a["target"] == dst and a["status"] == "pending"]
    if not pending:
        return {"err_code": 404, "err_msg": "好友申请不存在"}
    for a in pending:
        a["status"] = "accepted"
    S["friends"].setdefault(frozenset((src, dst)), now_ms())
    return {"err_code": 0}


def application_list(p):
    u = me(p)
    rows = sorted((a for a in S["applications"] if a["target"] == u["uid"]), key=lambda a: -a["created_at"])
    return {"err_code": 0, "list": [{"source_user": user_obj(S["users"][a["source"]], False), "created_at": a["created_at"],
                                     "status": a["status"]} for a in rows]}


def friend_del(p):
    pair = frozenset((user(p.get("uid"))["uid"], user(p.get("other_uid"))["uid"]))
    if pair not in S["friends"]:
        raise err(404, "你们还不是好友")
    del S["friends"][pair]
    return {"err_code": 0}


def friend_list(p):
    viewer, other = user(p.get("uid")), user(p.get("other_uid"))
    vis = "PUBLIC" if viewer is other else other.get("friends_visibility", "PUBLIC")
    before = num(p, "start_created_at", 2 ** 63 - 1)
    rows = sorted((at, f) for f, at in friends_of(other["uid"]) if at < before)[::-1]
    items = [dict(user_obj(S["users"][f], False), created_at=at) for at, f in rows] if vis == "PUBLIC" else []
    return {"err_code": 0, "visibility": vis, "list": items[:num(p, "limit", 20)]}


def notice_list(p):
    u = me(p)
    rows = sorted((n for n in S["notices"] if n["uid"] == u["uid"]), key=lambda n: -n["created_at"])
    out = [{"id": n["id"], "type": n["type"], "created_at": n["created_at"],
            "content": json.dumps({"target_user": user_obj(S["users"][n["from"]], False)}, ensure_ascii=False)}
           for n in rows]
    return {"err_code": 0, "notices": out[:num(p, "limit", 20)]}


# ---------------------------------------------------------------- notifications

def notification_list(p):
    u = me(p)
    types = [t for t in str(p.get("types", "")).split(",") if t]
    cursor = num(p, "cursor", 0)
    rows = sorted((n for n in S["notifications"] if n["uid"] == u["uid"] and (not types or n["type"] in types)
                   and (cursor == 0 or n["timestamp"] < cursor)), key=lambda n: -n["timestamp"])
    items, more = page(rows, 0, num(p, "limit", 20))
    return {"err_code": 0, "notifications": [notification_obj(n) for n in items], "has_more": more}


def notification_get(p):
    for n in S["notifications"]:
        if n["key"] == p.get("key"):
            return notification_obj(n)
    raise err(404, "通知不存在")


# ---------------------------------------------------------------- groups

def member_list(p):
    """cursor "" or "0": the first page; else the id of the last member received: the members after it."""
    gr = group(p.get("group_id"))
    cursor = str(p.get("cursor") or "0")
    try:
        start = 0 if cursor == "0" else gr["members"].index(int(cursor)) + 1
    except ValueError:
        raise err(400, "cursor 不正确")
    items, more = page(gr["members"], start, num(p, "limit", 50))
    nxt = str(items[-1]) if more else ""
    return {"err_code": 0, "members": [{"id": m, "name": S["users"][m]["name"], "avatar": S["users"][m]["avatar"]}
                                       for m in items], "total": len(gr["members"]), "next_cursor": nxt}


def member_invite(p):
    gr = group(p.get("group_id"))
    uids = [user(x)["uid"] for x in (p.get("uids") or [])]
    added = [x for x in dict.fromkeys(uids) if x not in gr["members"]]
    gr["members"].extend(added)
    for x in added:
        if x != gr["owner_uid"]:
            add_notification(gr["owner_uid"], "group_member_add", source_user=x, group=gr["id"])
    return {"err_code": 0, "added": len(added)}


def group_info(p):
    for gr in S["groups"].values():
        if (p.get("name") and gr["group"] == p["name"]) or (p.get("owner_uid") and str(gr["owner_uid"]) == str(p["owner_uid"])):
            return {"err_code": 0, "group": group_obj(gr)}
    raise err(404, "群不存在")


# ---------------------------------------------------------------- posts (legos)

def lego_detail(p):
    return {"err_code": 0, "lego": feed_item(lego(p.get("id")))}


def recommend_list(p):
    me(p)
    last = 0 if str(p.get("refresh")) == "1" else num(p, "last_id", 0)
    ids = sorted((i for i in S["recommend"] if last == 0 or i < last), reverse=True)
    items, more = page(ids, 0, num(p, "limit", 10))
    return {"err_code": 0, "list": [feed_item(S["legos"][i]) for i in items], "has_more": more}


def feed_search(p):
    kw, loc = str(p.get("keyword", "")).strip(), str(p.get("location", "")).strip()
    rows = sorted((lg for lg in S["legos"].values() if has(kw, lg["title"], lg["summary"], lg["json_data"])
                   and (not loc or lg["city"] == loc)), key=lambda lg: -lg["created_at"])
    items, more = page(rows, num(p, "start", 0), num(p, "limit", 20))
    return {"err_code": 0, "list": [feed_item(lg) for lg in items], "has_more": more}


def session_search(p):
    gid = p.get("group")
    if gid:
        group(gid)
    kw = str(p.get("keywords", "")).strip()
    rows = sorted((lg for lg in S["legos"].values() if (not gid or lg["group"] == gid)
                   and kw and has(kw, lg["title"], lg["summary"])), key=lambda lg: -lg["created_at"])
    items, _ = page(rows, num(p, "offset", 0), num(p, "limit", 10))
    return {"err_code": 0, "sessions": [session_obj(lg) for lg in items]}


def stub_reset(p):
    load()
    return {"err_code": 0}


ROUTES = {
    "/passport/session/open": session_open,
    "/passport/code/send": code_send,
    "/passport/login/code": login_code,
    "/passport/register/code": register_code,
    "/sms/outbox": sms_outbox,
    "/stub/reset": stub_reset,
    "/user/get": user_get,
    "/profile/user/avatar/put": put_field("avatar"),
    "/profile/user/name/put": put_field("name", required=True),
    "/profile/user/weixin/account/put": put_field("weixin_account"),
    "/profile/user/weixin/account/visibility/put": put_field("weixin_visibility", allowed=("PUBLIC", "PRIVATE")),
    "/profile/user/company/put": put_field("company"),
    "/profile/user/company/position/put": put_field("company_position"),
    "/profile/user/career/put": put_field("career_text"),
    "/profile/user/city/put": put_field("city"),
    "/user/app/update/descr": put_field("desc", key="descr"),
    "/profile/company/position/candidates/list": position_candidates,
    "/profile/city/candidates/list": city_candidates,
    "/profile/user/introduction/get": introduction_get,
    "/profile/user/info/search/by/app_id": user_search,
    "/profile/user/info/list/by/app_id": user_info_list,
    "/user/app/get/user/by/account": user_by_account,
    "/arena/user/friend/application/send": application_send,
    "/arena/user/friend/application/accept": application_accept,
    "/arena/user/friend/application/list": application_list,
    "/arena/user/friend/del": friend_del,
    "/arena/user/friend/list": friend_list,
    "/notice/list": notice_list,
    "/note_center/user/notification/list": notification_list,
    "/note_center/user/notification/get": notification_get,
    "/group/member/list": member_list,
    "/group/member/invite": member_invite,
    "/group/info": group_info,
    "/lego/detail": lego_detail,
    "/recommend/list": recommend_list,
    "/feed/search": feed_search,
    "/converse/group/session/search": session_search,
}


# ---------------------------------------------------------------- pictures

def png(name):
    """A 32x32 PNG of one colour taken from a hash of the name."""
    r, g, b = hashlib.md5(name.encode()).digest()[:3]
    row = b"\x00" + bytes((r, g, b)) * 32
    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 32, 32, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * 32)) + chunk(b"IEND", b""))


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    def handle_any(self):
        url = urlsplit(self.path)
        params = {k: v[0] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            try:
                body = json.loads(self.rfile.read(length).decode("utf-8"))
                if isinstance(body, dict):
                    params.update(body)
            except ValueError:
                pass
        parts = url.path.strip("/").split("/")
        if len(parts) == 2 and parts[0] in ("avatar", "img", "cover") and parts[1].endswith(".png"):
            return self.send(200, png(parts[1][:-4]), "image/png")
        fn = ROUTES.get(url.path.rstrip("/") or "/")
        if fn is None:
            return self.send_json(404, {"error": {"code": 404, "message": "no such path: " + url.path}})
        with LOCK:
            try:
                out = fn(params)
            except Reply as r:
                out = r.body
        self.send_json(200, out)

    do_GET = do_POST = do_PUT = handle_any

    def send_json(self, status, obj):
        self.send(status, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def send(self, status, data, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("stub %s\n" % (fmt % args))


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the app's backend.")
    ap.add_argument("--port", type=int, default=8765)
    port = ap.parse_args().port
    load()
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stub server on http://127.0.0.1:%d" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
